/*
 * Immutable integer rectangle used for component bounds and clip regions, with point and rectangle
 * containment, an overlap test and intersection.
 */
package net.talbenix.ui.core;

public class Rect {
    private final int x, y, width, height;

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Grows each side by its amount; negative amounts shrink it. */
    public Rect createExpandedRect(int left, int right, int top, int bottom) {
        return new Rect(x - left, y - top, width + left + right, height + top + bottom);
    }

    public boolean contain(int x, int y) {
        // Half-open: the left and top edges are inside, the right and bottom edges are not.
        if (this.x <= x && x < this.x + width && this.y <= y && y < this.y + height) return true;
        return false;
    }

    public boolean contain(Rect a) {
        // Edges are inclusive here, so a rectangle counts as containing itself.
        if (x <= a.x && y <= a.y && a.x + a.width <= x + width && a.y + a.height <= y + height) return true;
        return false;
    }

    public boolean crossing(Rect a) {
        // The comparisons include equality, so rectangles that only touch count as crossing.
        return x + width >= a.x && a.x + a.width >= x && y + height >= a.y && a.y + a.height >= y;
    }

    public Rect clip(Rect a) {
        // A disjoint pair yields an empty rectangle at the origin, not one at either input's
        // position.
        if (!crossing(a)) return new Rect(0, 0, 0, 0);
        int cx = Math.max(x, a.x);
        int cy = Math.max(y, a.y);
        // Example: (0,0,100,50) clipped by (20,10,200,20) gives (20,10,80,20); touching rectangles
        // give zero width or height.
        int cw = Math.min(x + width, a.x + a.width) - cx;
        int ch = Math.min(y + height, a.y + a.height) - cy;
        return new Rect(cx, cy, cw, ch);
    }
}
