/*
 * Holds one lexical token: its kind, its text and the source index where it starts. It also holds
 * a numeric value, which the tokenizer fills in for number tokens.
 */
package net.talbenix.craftalos.compiler;

class Token {

    public enum Kind {
        TK_RESERVED,
        TK_NUM,
        TK_IDENT,
        TK_STRING,
        TK_EOF,
    }

    final Kind kind;
    final String str;
    final int at;
    final double val;

    /**
     * Tokens without a number get -1 as their value.
     */
    Token(Kind kind, String str, int at) {
        this(kind, str, at, -1);
    }

    /**
     * The value comes in as a float and is stored widened to a double.
     */
    Token(Kind kind, String str, int at, float val) {
        this.kind = kind;
        this.str = str;
        this.at = at;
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
        switch (kind) {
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

}
