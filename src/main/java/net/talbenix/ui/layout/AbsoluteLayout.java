/*
 * Places each child at a fixed offset from the inner top-left corner and gives it its
 * unconstrained preferred size, which is not limited by the inner area's width or height.
 */
package net.talbenix.ui.layout;

import java.util.HashMap;
import java.util.Map;

import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;
import net.talbenix.ui.core.Rect;

public class AbsoluteLayout extends Layout {
    /**
     * Only the x and y of each stored Rect are used; width and height stay 0.
     */
    private final Map<Component, Rect> map = new HashMap<>();

    public AbsoluteLayout(DisplayInfo display) {
        super(display);
    }

    public void setPlace(Component c, int x, int y) {
        map.put(c, new Rect(x, y, 0, 0));
    }

    @Override
    public void setChildAttribute(Component child, String name, String value) {
        switch (name) {
            case "parent-place":
                // Spaces around the comma are allowed, so "12 , 30" becomes the offset (12, 30); a
                // value without a comma or with non-numbers throws while parsing.
                String[] values = value.split(" *, *");
                setPlace(child, Integer.parseInt(values[0]), Integer.parseInt(values[1]));
                return;
        }
        super.setChildAttribute(child, name, value);
    }

    @Override
    public void add(Component c) {
        // This resets the offset to (0, 0), so setPlace must run after add or the position is
        // lost.
        map.put(c, new Rect(0, 0, 0, 0));
        super.add(c);
    }

    @Override
    public void remove(Component c) {
        super.remove(c);
        map.remove(c);
    }

    @Override
    protected void layout(int x, int y, int width, int height) {
        // The offset is added to the inner corner, so padding shifts every child.
        forEach(c -> c.setRect(x + map.get(c).getX(), y + map.get(c).getY(), c.getPreferredWidth(), c.getPreferredHeight()));
    }
}
