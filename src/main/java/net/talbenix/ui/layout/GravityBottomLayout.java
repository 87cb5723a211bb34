/*
 * Pins each child to the bottom at full inner width, with its height set to its preferred height
 * capped at the area.
 */
package net.talbenix.ui.layout;

import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;

public class GravityBottomLayout extends Layout {
    public GravityBottomLayout(DisplayInfo display) {
        super(display);
    }

    public GravityBottomLayout(DisplayInfo display, Component child) {
        this(display);
        add(child);
    }

    @Override
    public void layout(int x, int y, int width, int height) {
        forEach(c -> {
            int h = Math.min(c.getPreferredHeight(width, height), height);
            // e.g. height 100 and preferred height 30 put the child at y+70 with height 30.
            c.setRect(x, y + height - h, width, h);
        });
    }
}
