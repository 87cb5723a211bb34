/*
 * Draws a straight line across its rectangle as a rotated plane shape, either from top-left to
 * bottom-right or from top-right to bottom-left. Drawing first shrinks the rectangle to the part
 * of the diagonal that lies inside the display's clip rectangle. It then builds the shape lazily
 * and keeps it cached until the visible size, the clip offsets, the color, the line width or the
 * direction change.
 */
package net.talbenix.glui.ui;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.model.PlaneShape;
import net.talbenix.glui.system.utils.TextureLoader;
import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Rect;

public class AngledLine extends Component {

    /**
     * Size and clip offsets the cached shape was built for, compared on each draw.
     */
    private int width = -1;
    private int height = -1;
    private int offsetX = -1;
    private int offsetY = -1;
    private PlaneShape shape;
    private float lineWidth = 1;
    private boolean isLeftTop = true;
    private int color = -1;

    public AngledLine(DisplayInfo display, int color) {
        super(display);
        setColor(color);
    }

    public void setColor(int color) {
        this.color = color;
        shape = null;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        shape = null;
    }

    public void setLeftTop(boolean isLeftTop) {
        this.isLeftTop = isLeftTop;
        shape = null;
    }

    @Override
    protected int preferredWidth() {
        // No preferred size; the line takes whatever rectangle its parent assigns.
        return 0;
    }

    @Override
    protected int preferredHeight() {
        return 0;
    }

    @Override
    public void setAttribute(String name, String value) {
        switch (name) {
            case "color":
                setColor(parseColor(value));
                return;
            case "line-width":
                setLineWidth(Float.parseFloat(value));
                return;
            case "left-top":
                setLeftTop(Boolean.parseBoolean(value));
                return;
            default:
                break;
        }
        super.setAttribute(name, value);
    }

    @Override
    protected void draw(int x, int y, int width, int height) {
        Rect rect = getDisplay().getClipRect()
                .clip(new Rect(x, y, width, height));
        // How far the clip cuts into each side of the full rectangle.
        int offsetLeft = rect.getX() - x;
        int offsetTop = rect.getY() - y;
        int offsetRight = x + width - (rect.getX() + rect.getWidth());
        int offsetBottom = y + height - (rect.getY() + rect.getHeight());
        // Along the diagonal, a cut on one axis forces a proportional cut on the other: with width
        // 100, height 50 and the top 10 rows clipped, offsetLeft becomes at least 10*100/50 = 20.
        // Integer division truncates, and a zero width or height skips the scaling.
        if (isLeftTop) {
            if (height != 0) {
                offsetLeft = Math.max(offsetLeft, offsetTop * width / height);
                offsetRight = Math.max(offsetRight, offsetBottom * width / height);
            }
            if (width != 0) {
                offsetTop = Math.max(offsetTop, offsetLeft * height / width);
                offsetBottom = Math.max(offsetBottom, offsetRight * height / width);
            }
        } else {
            // For the other diagonal, the top pairs with the right side and the bottom pairs with
            // the left.
            if (height != 0) {
                offsetRight = Math.max(offsetRight, offsetTop * width / height);
                offsetLeft = Math.max(offsetLeft, offsetBottom * width / height);
            }
            if (width != 0) {
                offsetTop = Math.max(offsetTop, offsetRight * height / width);
                offsetBottom = Math.max(offsetBottom, offsetLeft * height / width);
            }
        }
        // The visible part of the diagonal is empty, so nothing is drawn.
        if (offsetLeft + offsetRight > width || offsetTop + offsetBottom > height) {
            return;
        }
        rect = new Rect(x + offsetLeft, y + offsetTop,
                width - (offsetLeft + offsetRight),
                height - (offsetTop + offsetBottom));

        if (shape == null
                || this.width != rect.getWidth() || this.height != rect.getHeight()
                || offsetX != offsetLeft || offsetY != offsetTop) {
            this.width = rect.getWidth();
            this.height = rect.getHeight();
            offsetX = offsetLeft;
            offsetY = offsetTop;
            // The plane's length is the diagonal of the visible rectangle and its thickness is
            // lineWidth.
            double lineLength = Math.sqrt(
                    rect.getWidth() * rect.getWidth()
                    + rect.getHeight() * rect.getHeight());
            shape = new PlaneShape(lineLength, lineWidth, TextureLoader.PLAIN_INFO);
            // A negated width mirrors the angle for the top-right to bottom-left direction.
            double angle = Math.atan2(rect.getHeight(),
                    isLeftTop ? rect.getWidth() : -rect.getWidth());
            shape.rotateP(Vector.ZERO, new MutVector().set(0, 0, -1), angle);
            shape.setOpaque(false);
            shape.setColor(color);
        }
        // Anchored at the left or right edge of the visible rectangle, with screen y negated for
        // the shape's coordinates.
        shape.moveToP(new MutVector()
                .set(isLeftTop ? rect.getX() : rect.getX() + rect.getWidth(),
                     -rect.getY(), 0));
        ((UIDisplay) getDisplay()).draw(shape);
    }
}
