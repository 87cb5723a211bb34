/*
 * Keeps an ordered list of child components and routes drawing, preferred sizing, name lookup, hit
 * testing and scrolling through it. Subclasses decide where children go by overriding layout,
 * which the final setRect calls with the area left after padding each time this container is given
 * a rectangle. Children draw in list order under a clip narrowed to this container's area, and
 * position lookups walk the list from the end, so later children count as on top. Preferred sizes
 * default to the largest child's, or 0 when there are no children.
 */
package net.talbenix.ui.core;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public abstract class Layout extends Component {
    /**
     * getChildren returns this same list, not a copy.
     */
    private final List<Component> children = new ArrayList<>();

    protected Layout(DisplayInfo display) {
        super(display);
    }

    @Override
    public void setBackground(Component bg) {
        super.setBackground(bg);
    }

    public void add(Component c) {
        children.add(c);
    }

    public void remove(Component c) {
        children.remove(c);
    }

    public void add(int i, Component c) {
        children.add(i, c);
    }

    public void remove(int i) {
        children.remove(i);
    }

    public void clear() {
        children.clear();
    }

    public int size() {
        return children.size();
    }

    public int indexOf(Component c) {
        return children.indexOf(c);
    }

    public void setChildAttribute(Component child, String name, String value) {
        // Fallback for attribute names no subclass handled: it prints a warning to standard error
        // and then returns.
        System.err.println(String.format("%s has no attribute \"%s\"", getClass().getSimpleName(), name));
    }

    protected void forEach(Consumer<Component> consumer) {
        getChildren().stream().forEach(consumer);
    }

    public List<Component> getChildren() {
        return children;
    }

    @Override
    protected void draw(int x, int y, int width, int height) {
        // The clip is saved so it can be restored after the children draw; without the restore,
        // anything drawn after this container would stay clipped to its area.
        Rect clip = getDisplay().getClipRect();
        // The new clip is the overlap of this area with the current clip; e.g. area
        // (10,10,100,100) inside clip (0,0,50,50) draws into (10,10,40,40).
        getDisplay().setClipRect(new Rect(x, y, width, height).clip(clip));
        forEach(c -> c.callDraw());
        getDisplay().setClipRect(clip);
    }

    @Override
    protected int preferredWidth() {
        return children.stream().mapToInt(c -> c.getPreferredWidth()).max().orElse(0);
    }

    @Override
    protected int preferredHeight() {
        return children.stream().mapToInt(c -> c.getPreferredHeight()).max().orElse(0);
    }

    @Override
    protected int preferredWidth(int maxWidth, int maxHeight) {
        return children.stream().mapToInt(c -> c.getPreferredWidth(maxWidth, maxHeight)).max().orElse(0);
    }

    @Override
    protected int preferredHeight(int maxWidth, int maxHeight) {
        return children.stream().mapToInt(c -> c.getPreferredHeight(maxWidth, maxHeight)).max().orElse(0);
    }

    @Override
    public final Component getComponentByName(String name) {
        Component rtn = super.getComponentByName(name);
        if (rtn != null) return rtn;
        // The search is depth first in child order and the first match wins, so a name found
        // inside an earlier child hides the same name in a later one.
        return children.stream().map(c -> c.getComponentByName(name)).filter(c -> c != null).findFirst().orElse(null);
    }

    @Override
    public final Component getClickableComponentByPosition(int x, int y) {
        if (!isInDrawingRect(x, y)) return null;
        // The walk goes from last to first because later children are drawn over earlier ones.
        for (int i = children.size() - 1; i >= 0; i--) {
            Component c = children.get(i).getClickableComponentByPosition(x, y);
            // When this container is itself clickable, a hit on a non-clickable child is passed
            // over, so the container can claim the click.
            if (c != null && (c.isClickable() || !isClickable()))
                return c;
        }
        // If no child gave a usable hit, a clickable container answers with itself; otherwise the
        // inherited background field is returned.
        return isClickable() ? this : background;
    }

    @Override
    public final Component getVisibleComponentByPosition(int x, int y) {
        if (!isInDrawingRect(x, y)) return null;
        for (int i = children.size() - 1; i >= 0; i--) {
            Component c = children.get(i).getVisibleComponentByPosition(x, y);
            if (c != null) return c;
        }
        return this;
    }

    @Override
    public boolean scroll(int scrollX, int scrollY, int mouseX, int mouseY) {
        if (!isInDrawingRect(mouseX, mouseY)) return false;
        // Children are offered the scroll in list order, and the first one that reports handling
        // it ends the search.
        for (Component c : children) {
            if (c.scroll(scrollX, scrollY, mouseX, mouseY)) return true;
        }
        return false;
    }

    @Override
    public final void setRect(int x, int y, int width, int height) {
        super.setRect(x, y, width, height);
        // Padding is removed before layout; e.g. rect (10,20,100,50) with padding 5 left and right
        // and 2 top and bottom lays out children in (15,22,90,46).
        layout(getRect().getX() + paddingLeft, getRect().getY() + paddingTop, getRect().getWidth() - (paddingLeft + paddingRight), getRect().getHeight() - (paddingTop + paddingBottom));
    }

    protected void layout(int x, int y, int width, int height) {
        // By default every child gets the whole inner area, so children overlap.
        forEach(c -> c.setRect(x, y, width, height));
    }
}
