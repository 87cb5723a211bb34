/*
 * Base class for parsers over a token list with a cursor. Subclasses drive parsing with consume
 * methods and expect methods. A consume method advances and returns the value, or true, only on a
 * match; otherwise it returns null or false without moving. An expect method does the same but
 * throws CompileException carrying the current token's source offset. pointBack rewinds the cursor
 * by a given count after a read that a subclass wants to undo.
 */
package net.talbenix.craftalos.compiler;

import java.util.List;

abstract class Parser {
	private final List<Token> tokens;
	/**
	 * Index of the next unread token; it is moved only by the consume and expect methods and by
	 * pointBack.
	 */
	private int point = 0;

	protected Parser(List<Token> tokens) {
		this.tokens = tokens;
	}

	void pointBack(int num) {
		point -= num;
	}

	boolean consume(String op) {
		if (point < tokens.size() && tokens.get(point).str.equals(op)) {
			++point;
			return true;
		} else {
			return false;
		}
	}

	String consumeIdent() {
		if (point < tokens.size() && tokens.get(point).kind == Token.Kind.TK_IDENT) {
			return tokens.get(point++).str;
		} else {
			return null;
		}
	}

	boolean consumeWord(String word) {
		if (point < tokens.size() && tokens.get(point).kind == Token.Kind.TK_IDENT
				&& tokens.get(point).str.equals(word)) {
			++point;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * float is the only accepted type; any other identifier is left unread.
	 */
	String consumeType() {
		if (point < tokens.size() && tokens.get(point).kind == Token.Kind.TK_IDENT) {
			String type = tokens.get(point).str;
			if (type.equals("float")) {
				++point;
				return type;
			}
		}
		return null;
	}

	String consumeNumber() {
		if (point < tokens.size() && tokens.get(point).kind == Token.Kind.TK_NUM) {
			Token num = tokens.get(point++);
			return num.str;
		} else {
			return null;
		}
	}

	String consumeString() {
		if (point < tokens.size() && tokens.get(point).kind == Token.Kind.TK_STRING) {
			Token str = tokens.get(point++);
			// The surrounding quote characters are stripped, e.g. the token text "red" in quotes
			// returns red.
			return str.str.substring(1, str.str.length() - 1);
		} else {
			return null;
		}
	}

	void expect(String op) throws CompileException {
		if (!consume(op)) {
			throw new CompileException("[Parse error] \"" + op + "\" not found", getPosition());
		}
	}

	double expectNumber() throws CompileException {
		// This reads the current token without a bounds check, so the cursor must still be inside
		// the list.
		if (tokens.get(point).kind != Token.Kind.TK_NUM) {
			throw new CompileException("[Parse error] Value not found", getPosition());
		}
		return tokens.get(point++).val;
	}

	String expectNumberAsString() throws CompileException {
		if (tokens.get(point).kind != Token.Kind.TK_NUM) {
			throw new CompileException("[Parse error] Value not found", getPosition());
		}
		return tokens.get(point++).str;
	}

	String expectIdent() throws CompileException {
		String ident = consumeIdent();
		if (ident == null) {
			throw new CompileException("[Parse error] Identity not found", getPosition());
		}
		return ident;
	}

	String expectType() throws CompileException {
		// Any identifier is consumed first so that the error can name an unknown type, unlike
		// consumeType, which leaves it unread.
		String type = consumeIdent();
		if (type == null) {
			throw new CompileException("[Parse error] Type not found", getPosition());
		} else if (!type.equals("float")) {
			throw new CompileException("[Parse error] Unknown type : " + type, getPosition());
		}
		return type;
	}

	String expectString() throws CompileException {
		String str = consumeString();
		if (str == null) {
			throw new CompileException("[Parse error] String not found", getPosition());
		}
		return str;
	}

	/**
	 * Returns the source offset of the token that many positions from the cursor; the error
	 * messages use it to give their location.
	 */
	protected int getPosition(int offset) {
		return tokens.get(point + offset).at;
	}

	protected int getPosition() {
		return getPosition(0);
	}

	boolean isEnd() {
		// The end is reached when the current token is TK_EOF; as with expectNumber, the cursor
		// must still be inside the list.
		if (tokens.get(point).kind == Token.Kind.TK_EOF) {
			return true;
		} else {
			return false;
		}
	}
}
