/*
 * Pins each child to the right at full inner height, with its width set to its preferred width
 * capped at the area.
 */
package net.talbenix.ui.layout;

import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;

public class GravityRightLayout extends Layout {
    public GravityRightLayout(DisplayInfo display) {
        super(display);
    }

    public GravityRightLayout(DisplayInfo display, Component child) {
        this(display);
        add(child);
    }

    @Override
    public void layout(int x, int y, int width, int height) {
        forEach(c -> {
            int w = Math.min(c.getPreferredWidth(width, height), width);
            // e.g. width 200 and preferred width 50 put the child at x+150 with width 50.
            c.setRect(x + width - w, y, w, height);
        });
    }
}
