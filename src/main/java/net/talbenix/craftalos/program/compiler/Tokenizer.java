/*
 * Splits source text into tokens in one left-to-right pass, skipping whitespace and both comment
 * styles. At each position it tries reserved symbols, numbers, strings and identifiers in that
 * order. The first character that none of these accepts raises a CompileException at its offset. A
 * successful run ends the list with a TK_EOF token.
 */
package net.talbenix.craftalos.program.compiler;

import java.util.ArrayList;
import java.util.List;

import net.talbenix.craftalos.program.compiler.Token.Kind;

class Tokenizer {
	
	/**
	 * Scanned in order with the first match winning, so each two-character operator comes before
	 * its one-character prefix: "<=" yields one token, not "<" and "=".
	 */
	private static final String[] RESERVED = {
		"<=", ">=", "==", "!=", "&&", "||",
		"*", "/", "%",
		"+", "-", "<", ">",
		"!", "=",
		";", ",", ":", "(", ")",
		"{", "}", "[", "]",
		"#"
	};
	
	private final String source;
	private int point = 0;
	private final List<Token> list = new ArrayList<>();
	
	private Tokenizer(String source) {
		// trailing space lets lookahead read one character past the real end
		this.source = source + " ";
	}
	
	public static List<Token> tokenize(String src) throws CompileException {
		return new Tokenizer(src).tokenize();
	}
	
	private List<Token> tokenize() throws CompileException {
		while(true) {
			char c;
			
			if (point >= source.length()) break;
			else if (point + 1 < source.length()) {
				if (source.startsWith("//", point)) {
					// The cursor lands on the newline, which the whitespace step just below then
					// skips.
					point = source.indexOf('\n', point + 2);
					if (point < 0) {
						point = source.length();
						continue;
					}
				} else if (source.startsWith("/*", point)) {
					point = source.indexOf("*/", point + 2);
					if (point < 0) {
						point = source.length();
						continue;
					}
					point += 2;
					continue;
				}
			}
			
			c = source.charAt(point);
			if (c == ' ' || c == '\n' || c == '\t') {
				point++;
				continue;
			}
			
			if (tokenizeReserved()) continue;
			if (tokenizeNumber()) continue;
			if (tokenizeString()) continue;
			if (tokenizeIdentifier()) continue;
			
			throw new CompileException("[Tokenize error] Character '" + source.charAt(point) + "' cannot tokenize", point);
		}
		
		// Two less than the padded length is the last character of the given source; for "ab" that
		// is 1.
		list.add(new Token(Kind.TK_EOF, "", source.length() - 2));
		return list;
	}
	
	private boolean tokenizeReserved() {
		for (int i = 0; i < RESERVED.length; i++) {
			if (source.startsWith(RESERVED[i], point)) {
				list.add(new Token(Kind.TK_RESERVED, RESERVED[i], point));
				point += RESERVED[i].length();
				return true;
			}
		}
		
		return false;
	}
	
	private boolean tokenizeString() {
		if (source.charAt(point) != '"') return false;
		
		// There are no escapes: the string ends at the next quote, and the token text keeps both
		// quotes.
		int endPoint = source.indexOf('"', point + 1);
		if (endPoint < 0) return false;
		
		list.add(new Token(Kind.TK_STRING, source.substring(point, endPoint + 1), point));
		point = endPoint + 1;
		return true;
	}
	
	private boolean tokenizeNumber() {
		// "$" is a number token with empty text
		if (source.charAt(point) == '$') {
			list.add(new Token(Kind.TK_NUM, "", point++, 0.0f));
			return true;
		}
		
		if (Character.isDigit(source.charAt(point)) == false) return false;
		
		int endPoint;
		// The padding space stops these digit loops inside the string.
		for (endPoint = point; Character.isDigit(source.charAt(endPoint)); endPoint++);
		if (source.charAt(endPoint) == '.') {
			endPoint++;
			// A dot without a following digit fails the number. For "3.", no other form starts
			// with a digit, so the error is raised at '3'.
			if (Character.isDigit(source.charAt(endPoint)) == false) return false;
			for (; Character.isDigit(source.charAt(endPoint)); endPoint++);
		}
		
		String str = source.substring(point, endPoint);
		list.add(new Token(Kind.TK_NUM, str, point, Float.parseFloat(str)));
		point = endPoint;
		return true;

	}
	
	private boolean tokenizeIdentifier() {
		if (('a' <= source.charAt(point) && source.charAt(point) <= 'z')
			|| ('A' <= source.charAt(point) && source.charAt(point) <= 'Z')
			|| source.charAt(point) == '_') {
			// continue
		} else {
			return false;
		}
		
		int endPoint;
		// Later characters may also be digits, so x1 is one identifier while 1x is a number
		// followed by an identifier.
		for (endPoint = point; ('a' <= source.charAt(endPoint) && source.charAt(endPoint) <= 'z')
				|| ('A' <= source.charAt(endPoint) && source.charAt(endPoint) <= 'Z')
				|| Character.isDigit(source.charAt(endPoint))
				|| source.charAt(endPoint) == '_';
				endPoint++);
		
		String ident = source.substring(point, endPoint);
		// a lone "_" becomes an empty identifier
		list.add(new Token(Kind.TK_IDENT, ident.equals("_") ? "" : ident, point));
		point = endPoint;
		return true;
	}
	
}
