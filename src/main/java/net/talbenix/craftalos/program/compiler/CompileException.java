/*
 * Holds a compile error together with a character offset into the source. getDetailMessage turns
 * that offset into a 1-based row and column, then appends the text of that source line.
 */
package net.talbenix.craftalos.program.compiler;

public class CompileException extends Exception {
	private static final long serialVersionUID = -7191770397398568501L;
	private final int at;

	CompileException(String msg, int at) {
		super(msg);
		this.at = at;
	}

	public String getDetailMessage(String source) {
		int count = 0;
		int rowStart = 0;
		int row = 1;
		int col = 1;
		// Each newline moves to the next row and restarts the column. For example, with "ab\ncd"
		// and at=4, the result is row 2, col 2, which is the 'd'.
		while(count < at) {
			if(source.charAt(count++) == '\n') {
				rowStart = count;
				row++;
				col = 1;
				continue;
			} else {
				col++;
			}
		}

		StringBuilder sb = new StringBuilder();
		sb.append(getMessage());
		sb.append("\nat row "); //$NON-NLS-1$
		sb.append(row);
		sb.append(", col "); //$NON-NLS-1$
		sb.append(col);
		sb.append("\n"); //$NON-NLS-1$

		while(rowStart < source.length() && source.charAt(rowStart) != '\n') {
			sb.append(source.charAt(rowStart++));
		}

		return sb.toString();
	}
}
