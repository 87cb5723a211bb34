/*
 * Expands #include "file" directives one source line at a time and splices the tokens of the
 * loaded file in place of each directive. The set of included names lives for the whole instance,
 * so a file is pulled in at most once across every include call. A line that changes is rebuilt
 * from its token texts joined by spaces, so an included file ends up on that single line. Any
 * error is printed to stderr, and the line is then kept unchanged.
 */
package net.talbenix.craftalos.program.compiler;

import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.talbenix.glui.system.utils.FileUtils;

/**
 * String sourceを受け取って#include文を取り込んだstr sourceを返す
 *
 */
public class Includer {
	private final Set<String> set; //すでにincludeしたstrのセット
	public Includer() {
		set = new HashSet<>();
	}

	public String include(String source) {
		StringBuilder sb = new StringBuilder();
		source.lines().map(this::includeLine).forEach(line -> {sb.append(line); sb.append("\n");}); //$NON-NLS-1$

		return sb.toString();
	}

	private String includeLine(String source) {
		try {
			List<Token> tokens = Tokenizer.tokenize(source);
			boolean changed = include(tokens);
			if(!changed) {
				return source;
			}
			StringBuilder sb = new StringBuilder();
			tokens.stream().forEach(t -> {sb.append(t.getStr()); sb.append(' ');});
			return sb.toString();
		} catch (FileNotFoundException e) {
			System.err.println(e.getMessage());
		} catch (CompileException e) {
			System.err.println(e.getMessage());
		}
		return source;
	}

	private boolean include(List<Token> tokens) throws FileNotFoundException, CompileException {
		boolean changed = false;
		for(int i = 0; i < tokens.size(); i++) {
			if(tokens.get(i).getKind() == Token.Kind.TK_RESERVED && tokens.get(i).getStr().equals("#") && //$NON-NLS-1$
					tokens.get(i + 1).getKind() == Token.Kind.TK_IDENT && tokens.get(i + 1).getStr().equals("include") && //$NON-NLS-1$
					tokens.get(i + 2).getKind() == Token.Kind.TK_STRING) {
				String str = tokens.get(i + 2).getStr();
				tokens.remove(i + 2);
				tokens.remove(i + 1);
				tokens.remove(i);
				changed = true;
				// A name that was already included has its directive removed and nothing put in
				// its place.
				if(!set.contains(str)) {
					set.add(str);
					// The first and last characters are dropped, which are the quotes kept in the
					// string token's text.
					String lib = FileUtils.loadFile(str.substring(1, str.length() - 1));
					tokens.addAll(i, Tokenizer.tokenize(lib));
					changed = true;
				}
				// Stepping back makes the next pass re-examine position i. That slot now holds the
				// first spliced token, so nested directives inside the included file are also
				// expanded.
				i--;
			}
		}
		return changed;
	}
}
