/*
 * Places every child with its top-left corner at the centre of the assigned area, at the child's
 * own preferred size, and reports twice the base layout's preferred size so that placement has
 * room.
 */
package net.talbenix.craftalos.system.edit;

import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;

public class AlignCornerLayout extends Layout {
    public AlignCornerLayout(DisplayInfo display) {
        super(display);
    }

    @Override
    protected int preferredWidth() {
        return super.preferredWidth() * 2;
    }

    @Override
    protected int preferredHeight() {
        return super.preferredHeight() * 2;
    }

    @Override
    protected int preferredWidth(int maxWidth, int maxHeight) {
        // Halves the limits before asking the base layout, then doubles its answer: a maxWidth of
        // 100 asks the base for a width within 50.
        return super.preferredWidth(maxWidth / 2, maxHeight / 2) * 2;
    }

    @Override
    protected int preferredHeight(int maxWidth, int maxHeight) {
        return super.preferredHeight(maxWidth / 2, maxHeight / 2) * 2;
    }

    @Override
    public void layout(int x, int y, int width, int height) {
        super.layout(x, y, width, height);

        forEach(c -> c.setRect(x + width / 2, y + height / 2, c.getPreferredWidth(), c.getPreferredHeight()));
    }
}
