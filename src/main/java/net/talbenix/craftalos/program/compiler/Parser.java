/*
 * Keeps a cursor over a token list and provides the token-level steps that a recursive-descent
 * grammar is built from. The consume methods test the token at the cursor and advance only on a
 * match; otherwise they return false or null. The expect methods call them and throw a
 * CompileException that carries the current token's source offset. The list is expected to end
 * with the TK_EOF token that isEnd tests.
 */
package net.talbenix.craftalos.program.compiler;

import java.util.List;

import net.talbenix.craftalos.program.compiler.Token.Kind;

abstract class Parser {
	private final List<Token> token_list;
	/**
	 * Index of the next unread token; it only moves back through pointBack.
	 */
	private int poi = 0;
	
	protected Parser(List<Token> list) {
		this.token_list = list;
	}
	
	/**
	 * Moves the cursor back n tokens so that consumed tokens can be read again.
	 */
	void pointBack(int n) {
		poi -= n;
	}
	
	/**
	 * Matches on the token text only, whatever its kind, so consume("return") also matches an
	 * identifier spelled return.
	 */
	boolean consume(String op) {
		if (poi >= token_list.size()) return false;
		if (token_list.get(poi).str.equals(op)) {
			poi++;
			return true;
		}
		return false;
	}
	
	String consumeIdent() {
		if (poi >= token_list.size()) return null;
		if (token_list.get(poi).kind == Kind.TK_IDENT) {
			return token_list.get(poi++).str;
		} else {
			return null;
		}
	}
	
	boolean consumeWord(String word) {
		if (poi >= token_list.size()) return false;
		if (token_list.get(poi).kind == Kind.TK_IDENT
			&& token_list.get(poi).str.equals(word)) {
			poi++;
			return true;
		}
		return false;
	}
	
	/**
	 * Only the identifier float counts as a type here; anything else leaves the cursor in place.
	 */
	String consumeType() {
		if (poi >= token_list.size()) return null;
		if (token_list.get(poi).kind == Kind.TK_IDENT) {
			String str = token_list.get(poi).str;
			switch(str) {
			case "float":
				poi++;
				return str;
			}
		}
		return null;
	}
	
	String consumeNumber() {
		if (poi >= token_list.size()) return null;
		if (token_list.get(poi).kind == Kind.TK_NUM) {
			Token t = token_list.get(poi++);
			return t.str;
		} else {
			return null;
		}
	}
	
	String consumeString() {
		if (poi >= token_list.size()) return null;
		if (token_list.get(poi).kind == Kind.TK_STRING) {
			Token t = token_list.get(poi++);
			// Drops the quotes kept in the token text, so the token "abc" yields abc.
			return t.str.substring(1, t.str.length() - 1);
		}
		return null;
	}
	
	void expect(String op) throws CompileException {
		if (!consume(op)) {
			throw new CompileException("[Parse error] \"" + op + "\" not found", getPosition());
		}
	}
	
	double expectNumber() throws CompileException {
		if (token_list.get(poi).kind != Kind.TK_NUM) {
			throw new CompileException("[Parse error] Value not found", getPosition());
		} else {
			return token_list.get(poi++).val;
		}
	}
	
	String expectNumberAsString() throws CompileException {
		if (token_list.get(poi).kind != Kind.TK_NUM) {
			throw new CompileException("[Parse error] Value not found", getPosition());
		} else {
			return token_list.get(poi++).str;
		}
	}
	
	String expectIdent() throws CompileException {
		String str = consumeIdent();
		if (str == null) {
			throw new CompileException("[Parse error] Identity not found", getPosition());
		}
		return str;
	}
	
	String expectType() throws CompileException {
		// The name is consumed before it is checked, so an identifier such as int gives the
		// unknown-type error rather than the not-found one.
		String str = consumeIdent();
		if (str == null) {
			throw new CompileException("[Parse error] Type not found", getPosition());
		}
		switch(str) {
		case "float":
			return str;
		default:
			throw new CompileException("[Parse error] Unknown type : " + str, getPosition());
		}
	}
	
	String expectString() throws CompileException {
		String str = consumeString();
		if (str == null) {
			throw new CompileException("[Parse error] String not found", getPosition());
		}
		return str;
	}
	
	/**
	 * The offset is relative to the cursor: -1 is the last consumed token and 0 is the next one,
	 * so callers must read positions before consuming further.
	 */
	protected int getPosition(int back) {
		return token_list.get(poi + back).at;
	}
	
	protected int getPosition() {
		return getPosition(0);
	}

	boolean isEnd() {
		if (token_list.get(poi).kind == Kind.TK_EOF) {
			return true;
		} else {
			return false;
		}
	}
}
