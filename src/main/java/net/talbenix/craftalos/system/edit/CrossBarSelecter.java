/*
 * Tracks a cursor over a jagged two-dimensional array: one column index plus a remembered row for
 * each column, so returning to a column restores its previous row.
 */
package net.talbenix.craftalos.system.edit;

public class CrossBarSelecter<T> {
    private final T[][] target;
    private int selectedX;
    private int[] selectedY;

    public CrossBarSelecter(T[][] target) {
        this.target = target;
        this.selectedY = new int[getWidth()];
    }

    public void move(int x, int y) {
        // Adding the size before % keeps the result non-negative: width 4, column 0 and x = -1
        // give 3.
        selectedX = (selectedX + x + getWidth()) % getWidth();
        // The row wraps within the newly chosen column; a column of length 0 makes % throw
        // ArithmeticException.
        selectedY[selectedX] = (selectedY[selectedX] + y + getHeight(selectedX)) % getHeight(selectedX);
    }

    public T get(int x, int y) {
        return target[x][y];
    }

    public T getSelected() {
        return target[selectedX][selectedY[selectedX]];
    }

    public int getX() {
        return selectedX;
    }

    public int[] getY() {
        return selectedY;
    }

    public int getWidth() {
        return target.length;
    }

    public int getHeight(int x) {
        return target[x].length;
    }


}
