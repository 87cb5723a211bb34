/*
 * Splits a script into tokens in one left-to-right pass and ends the list with an EOF token. At
 * each position it skips comments and whitespace, then tries reserved symbols, numbers, strings
 * and identifiers in that order. It throws CompileException when none of these fits. Each instance
 * serves one call, and its cursor and token list are its only state.
 */
package net.talbenix.craftalos.compiler;

import java.util.ArrayList;
import java.util.List;

class Tokenizer {

    /**
     * Two-character operators come first because matching stops at the first entry that fits.
     * Otherwise "<=" would be read as "<" followed by "=".
     */
    private static final String[] RESERVED = {
            "<=", ">=", "==", "!=", "&&", "||", "*", "/", "%", "+", "-", "<", ">", "!", "=", ";", ",", ":", "(", ")",
            "{", "}", "[", "]", "#",
    };

    private final String source;
    private int point = 0;
    private final List<Token> list = new ArrayList<>();

    private Tokenizer(String source) {
        this.source = source + " "; // ソースの終端を超えないために末尾に空白を加える。
    }

    public static List<Token> tokenize(String source) throws CompileException {
        return new Tokenizer(source).tokenize();
    }

    private List<Token> tokenize() throws CompileException {

        while (true) {
            if (point >= source.length()) {
                // The source is padded by one character, so this is the index of the last original
                // character. For "a;" the padded length is 3, and EOF sits at 1.
                list.add(new Token(Token.Kind.TK_EOF, "", source.length() - 2));
                break;
            }

            // コメント
            if (point + 1 < source.length()) {
                // 始端
                if (source.startsWith("//", point)) {
                    // A line comment moves the cursor onto its newline, which the whitespace check
                    // then skips. With no newline, the scan jumps to the end.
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

            // 空白を読み飛ばす
            char c = source.charAt(point);
            if (c == ' ' || c == '\n' || c == '\t' || c == '\r') {
                point++;
                continue;
            }

            // 予約語
            if (tokenizeReserved()) {
                continue;
            }
            // 数値
            if (tokenizeNumber()) {
                continue;
            }
            // 文字列
            if (tokenizeString()) {
                continue;
            }
            // 識別子
            if (tokenizeIdentifier()) {
                continue;
            }

            throw new CompileException("[Tokenize error] Character '" +
                    source.charAt(point) + "' cannot tokenize", point);
        }

        return list;
    }

    private boolean tokenizeReserved() {
        for (int i = 0; i < RESERVED.length; i++) {
            if (source.startsWith(RESERVED[i], point)) {
                list.add(new Token(Token.Kind.TK_RESERVED, RESERVED[i], point));
                point += RESERVED[i].length();
                return true;
            }
        }
        return false;
    }

    /**
     * A string runs to the next double quote with no escapes, and the token text keeps both
     * quotes. An unclosed quote returns false, and since a quote cannot start an identifier, the
     * scan then throws.
     */
    private boolean tokenizeString() {
        if (source.charAt(point) != '"') {
            return false;
        }

        int endPoint = source.indexOf('"', point + 1);
        if (endPoint < 0) {
            return false;
        }

        list.add(new Token(Token.Kind.TK_STRING, source.substring(point, endPoint + 1), point));
        point = endPoint + 1;

        return true;
    }

    private boolean tokenizeNumber() {
        // A "$" is read as a number token with empty text and value 0.
        if (source.charAt(point) == '$') {
            list.add(new Token(Token.Kind.TK_NUM, "", point++, 0));
            return true;
        }

        if (!Character.isDigit(source.charAt(point))) {
            return false;
        }

        int endPoint = point;
        while (Character.isDigit(source.charAt(endPoint))) {
            endPoint++;
        }

        // A dot needs a digit after it. "12.5" gives the text "12.5", but in "3.x" the dot is
        // followed by a letter, so false is returned and the scan throws at the "3".
        if (source.charAt(endPoint) == '.') {
            endPoint++;
            if (!Character.isDigit(source.charAt(endPoint))) {
                return false;
            }

            while (Character.isDigit(source.charAt(endPoint))) {
                endPoint++;
            }
        }

        String str = source.substring(point, endPoint);
        list.add(new Token(Token.Kind.TK_NUM, str, point, Float.parseFloat(str)));
        point = endPoint;

        return true;
    }

    /**
     * Identifiers start with an ASCII letter or underscore and may go on with digits. The trailing
     * space pad stops the loop at the end of the source.
     */
    private boolean tokenizeIdentifier() {
        if (!('a' <= source.charAt(point) && source.charAt(point) <= 'z') &&
                !('A' <= source.charAt(point) && source.charAt(point) <= 'Z') && source.charAt(point) != '_') {
            return false;
        }

        int endPoint = point;
        while (('a' <= source.charAt(endPoint) && source.charAt(endPoint) <= 'z') ||
                ('A' <= source.charAt(endPoint) && source.charAt(endPoint) <= 'Z') ||
                Character.isDigit(source.charAt(endPoint)) || source.charAt(endPoint) == '_') {
            endPoint++;
        }

        String ident = source.substring(point, endPoint);
        // A lone underscore is stored as an empty name.
        list.add(new Token(Token.Kind.TK_IDENT, ident.equals("_") ? "" : ident, point));
        point = endPoint;

        return true;
    }

}
