/*
 * Holds one token made by Tokenizer and read by Parser: its kind, its text, its source offset and,
 * for numbers, the parsed value.
 */
package net.talbenix.craftalos.program.compiler;

class Token {
	final Kind kind;
	final String str;
	final int at;
	final double val;
	
	Token(Kind kind, String str, int at) {
		// Tokens that are not numbers get -1.0 as their value.
		this(kind, str, at, -1.0f);
	}
	
	Token(Kind kind, String str, int at, float val) {
		this.kind = kind;
		this.str = str;
		this.at = at;
		// The float widens into the double field, so it keeps float precision only.
		this.val = val;
	}
	
	public Kind getKind() {
		return kind;
	}
	
	public String getStr() {
		return str;
	}
	
	public int getAt() {
		return at;
	}
	
	@Override
	public String toString() {
		switch(kind) {
		case TK_RESERVED:
			return "RESERVED : " + str;
		case TK_NUM:
			return "NUM : " + str + " " + val;
		case TK_IDENT:
			return "IDENT : " + str;
		case TK_STRING:
			return "STRING : " + str;
		case TK_EOF:
			return "EOF";
		default:
			return "UNKNOWN : " + str;
		}
	}
	
	public enum Kind {
		TK_RESERVED,
		TK_NUM,
		TK_IDENT,
		TK_STRING,
		TK_EOF;
	}
	
}
