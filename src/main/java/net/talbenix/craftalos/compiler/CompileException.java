/*
 * Exception for compile errors that keeps a character offset into the source; getDetailMessage
 * turns that offset into a 1-based row and column and adds the text of that row.
 */
package net.talbenix.craftalos.compiler;

public class CompileException extends Exception {
	private static final long serialVersionUID = -7191770397398568501L;
	private final int at;
	CompileException(String msg, int at) {
		super(msg);
		this.at = at;
	}
	public String getDetailMessage(String source) {
		int c = 0;
		int row = 1;
		int col = 1;
		int rowAt = 0;
		// Each newline passed resets col and records where the next row starts, e.g. offset 4 in
		// "ab\ncd" gives row 2, col 2.
		while (c < at) {
			++col;
			if (source.charAt(c++) == '\n') {
				col = 1;
				++row;
				rowAt = c;
			}
		}
		StringBuilder sb = new StringBuilder();
		sb.append(getMessage());
		sb.append("\nat row ");
		sb.append(row);
		sb.append(", col ");
		sb.append(col);
		sb.append("\n");
		while (rowAt < source.length() && source.charAt(rowAt) != '\n') {
			sb.append(source.charAt(rowAt++));
		}
		return sb.toString();
	}
}
