/*
 * Expands #include "file" directives one line at a time. Each line is tokenized, and each
 * directive is replaced by the tokens of the named file, with passes repeating until a pass
 * changes nothing. The set field lasts for the life of the instance, so a given quoted name is
 * pulled in at most once and later or circular includes of it are simply dropped. A line whose
 * file cannot be loaded or tokenized is kept as it was, and the error is printed to standard
 * error.
 */
package net.talbenix.craftalos.compiler;

import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.talbenix.glui.system.utils.FileUtils;

public class Includer {
	private final Set<String> set = new HashSet<>();

	public String include(String source) {
		StringBuilder sb = new StringBuilder();
		// Every line, the last included, is followed by a newline in the result.
		source.lines().map(this::includeLine).forEach(l -> sb.append(l).append("\n"));
		return sb.toString();
	}

	private String includeLine(String source) {
		try {
			List<Token> tokens = Tokenizer.tokenize(source);
			boolean changed = include(tokens);
			if (!changed) {
				return source;
			}
			// Included files may contain directives of their own, so passes repeat until one makes
			// no change.
			while (changed) {
				changed = include(tokens);
			}
			StringBuilder sb = new StringBuilder();
			// Expanded lines are rebuilt from token text joined by single spaces, so the original
			// spacing is not kept.
			tokens.stream().forEach(t -> sb.append(t.getStr()).append(' '));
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
		for (int i = 0; i < tokens.size(); ++i) {
			if (tokens.get(i).getKind() == Token.Kind.TK_RESERVED && tokens.get(i).getStr().equals("#")
					&& tokens.get(i + 1).getKind() == Token.Kind.TK_IDENT && tokens.get(i + 1).getStr().equals("include")
					&& tokens.get(i + 2).getKind() == Token.Kind.TK_STRING) {
				String str = tokens.get(i + 2).getStr();
				tokens.remove(i + 2);
				tokens.remove(i + 1);
				// Removing the highest index first keeps i at the directive's first token, where
				// the file's tokens are then inserted.
				tokens.remove(i);
				if (!set.contains(str)) {
					set.add(str);
					// The quote characters are stripped from the string token to get the file
					// path.
					String lib = FileUtils.loadFile(str.substring(1, str.length() - 1));
					tokens.addAll(i, Tokenizer.tokenize(lib));
					changed = true;
				}
			}
		}
		return changed;
	}
}
