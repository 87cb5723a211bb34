/*
 * Pins each child to the top at full inner width, with its height set to its preferred height
 * capped at the area.
 */
package net.talbenix.ui.layout;

import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;

public class GravityTopLayout extends Layout {
    public GravityTopLayout(DisplayInfo display) {
        super(display);
    }

    public GravityTopLayout(DisplayInfo display, Component child) {
        this(display);
        add(child);
    }

    @Override
    public void layout(int x, int y, int width, int height) {
        forEach(c -> {
            int h = Math.min(c.getPreferredHeight(width, height), height);
            // e.g. height 100 and preferred height 130 cap the child to height 100 at y.
            c.setRect(x, y, width, h);
        });
    }
}
