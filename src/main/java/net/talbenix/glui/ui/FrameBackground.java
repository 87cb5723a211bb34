/*
 * Draws a rectangular outline of the given thickness from four solid Backgrounds in an alignment
 * layout: the top and bottom strips fill the width, and the left and right strips fill the height.
 * Drawing hands the component's rectangle to that layout and draws it. A 2-pixel frame on a 100x50
 * rectangle therefore gives two 100x2 strips and two 2x50 strips, which overlap at the corners.
 */
package net.talbenix.glui.ui;

import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.layout.AlignmentLayout;

public class FrameBackground extends Component {

    private final AlignmentLayout root;

    public FrameBackground(DisplayInfo display, int width) {
        this(display, width, UIColor.DARK_GRAY.code());
    }

    @Deprecated
    public FrameBackground(DisplayInfo display, int width, UIColor color) {
        this(display, width, color.code());
    }

    public FrameBackground(DisplayInfo display, int width, int color) {
        super(display);
        root = new AlignmentLayout(display);

        Component c;
        c = new Background(display, color);
        // The thickness becomes the height of the horizontal strips and the width of the vertical
        // ones.
        c.setHeight(width);
        root.add(c);
        root.setHorizontalAlign(c, AlignmentLayout.HORIZONTAL_FILL);
        root.setVerticalAlign(c, AlignmentLayout.VERTICAL_TOP);
        c = new Background(display, color);
        c.setHeight(width);
        root.add(c);
        root.setHorizontalAlign(c, AlignmentLayout.HORIZONTAL_FILL);
        root.setVerticalAlign(c, AlignmentLayout.VERTICAL_BOTTOM);

        c = new Background(display, color);
        c.setWidth(width);
        root.add(c);
        root.setHorizontalAlign(c, AlignmentLayout.HORIZONTAL_LEFT);
        root.setVerticalAlign(c, AlignmentLayout.VERTICAL_FILL);
        c = new Background(display, color);
        c.setWidth(width);
        root.add(c);
        root.setHorizontalAlign(c, AlignmentLayout.HORIZONTAL_RIGHT);
        root.setVerticalAlign(c, AlignmentLayout.VERTICAL_FILL);
    }

    @Override
    protected int preferredWidth() {
        return 0;
    }

    @Override
    protected int preferredHeight() {
        return 0;
    }

    @Override
    protected void draw(int x, int y, int width, int height) {
        root.setRect(x, y, width, height);
        root.callDraw();
    }
}
