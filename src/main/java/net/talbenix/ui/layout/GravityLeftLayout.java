/*
 * Pins each child to the left at full inner height, with its width set to its preferred width
 * capped at the area.
 */
package net.talbenix.ui.layout;

import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;

public class GravityLeftLayout extends Layout {
    public GravityLeftLayout(DisplayInfo display) {
        super(display);
    }

    public GravityLeftLayout(DisplayInfo display, Component child) {
        this(display);
        add(child);
    }

    @Override
    public void layout(int x, int y, int width, int height) {
        forEach(c -> {
            int w = Math.min(c.getPreferredWidth(width, height), width);
            // e.g. width 200 and preferred width 250 give x and width 200, so the child fills the
            // width.
            c.setRect(x, y, w, height);
        });
    }
}
