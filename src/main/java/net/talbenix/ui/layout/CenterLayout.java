/*
 * Sizes each child to its preferred size capped at the inner area and centers it, so all children
 * overlap at the middle.
 */
package net.talbenix.ui.layout;

import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;

public class CenterLayout extends Layout {
    public CenterLayout(DisplayInfo display) {
        super(display);
    }

    public CenterLayout(DisplayInfo display, Component child) {
        this(display);
        add(child);
    }

    @Override
    public void layout(int x, int y, int width, int height) {
        forEach(c -> {
            int w = Math.min(c.getPreferredWidth(width, height), width);
            int h = Math.min(c.getPreferredHeight(width, height), height);
            // e.g. area 200x100 and preferred 50x30 give (x+75, y+35, 50, 30).
            c.setRect(x + (width - w) / 2, y + (height - h) / 2, w, h);
        });
    }
}
