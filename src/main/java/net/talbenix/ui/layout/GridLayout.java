/*
 * Flows its children into rows from left to right, starting a new row when the next child would
 * overflow the width or when the line separator child is reached. Rows are HorizontalLinearLayout
 * instances kept in a reusable pool and stacked in an inner VerticalLinearLayout. Each layout pass
 * and each constrained size query rebuilds the rows from scratch; the inner column is then sized,
 * and it positions the rows.
 */
package net.talbenix.ui.layout;

import java.util.ArrayList;
import java.util.List;

import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;

public class GridLayout extends Layout {
    /**
     * An invisible component with zero preferred size; adding it as a child forces a row break,
     * and it is never put into a row.
     */
    private final Component lineSeparator;
    private final VerticalLinearLayout layout;
    /**
     * Row i of the column is always lines[i]; the pool only grows, so rows are reused between
     * passes.
     */
    private final List<HorizontalLinearLayout> lines = new ArrayList<>();
    private int horizontalMargin = 0;

    public GridLayout(DisplayInfo display) {
        super(display);
        lineSeparator = new Component(display) {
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

            }
        };
        layout = new VerticalLinearLayout(display, 0);
        layout.setAlign(VerticalLinearLayout.LEFT);
    }

    public Component getLineSeparator() {
        return lineSeparator;
    }

    public void setHorizontalMargin(int margin) {
        horizontalMargin = margin;
    }

    public void setVerticalMargin(int margin) {
        layout.setChildMargin(margin);
    }

    @Override
    public void setAttribute(String name, String value) {
        switch (name) {
            case "child-horizontal-margin":
                setHorizontalMargin(Integer.parseInt(value));
                return;
            case "child-vertical-margin":
                setVerticalMargin(Integer.parseInt(value));
                return;
        }
        super.setAttribute(name, value);
    }

    @Override
    protected int preferredWidth() {
        // Places everything on one line, without margins.
        return getChildren().stream().mapToInt(c -> c.getPreferredWidth()).sum();
    }

    @Override
    protected int preferredWidth(int maxWidth, int maxHeight) {
        // The size query rebuilds the rows at the given width, as a side effect on the rows.
        layout(maxWidth, maxHeight);
        return layout.getPreferredWidth(maxWidth, maxHeight);
    }

    @Override
    protected int preferredHeight(int maxWidth, int maxHeight) {
        layout(maxWidth, maxHeight);
        return layout.getPreferredHeight(maxWidth, maxHeight);
    }

    @Override
    protected void layout(int x, int y, int width, int height) {
        // The rows must be rebuilt for this width before the column is given its rectangle.
        layout(width, height);
        layout.setRect(x, y, width, height);
    }

    // Distributes the children into lines, wrapping when a line would exceed the given width.
    private void layout(int width, int height) {
        layout.clear();
        addLine();
        forEach(c -> {
            if (c == lineSeparator) {
                addLine();
            } else if (getLastLine().getPreferredWidth(width, height)
                    + (getLastLine().getChildren().isEmpty() ? 0 : horizontalMargin)
                    + c.getPreferredWidth(width, height) <= width) {
                // A child fits when row width, plus a margin if the row is non-empty, plus its own
                // width is at most the width; e.g. width 100, margin 10, row 60: a 30-wide child
                // fits and a 31-wide one wraps.
                getLastLine().add(c);
            } else {
                // An empty row takes an oversize child instead of being left blank, so that child
                // gets a row of its own.
                if (!getLastLine().getChildren().isEmpty()) {
                    addLine();
                }
                getLastLine().add(c);
            }
        });
    }

    private Layout getLastLine() {
        // The index is the current row count minus one, which matches because addLine takes
        // lines[count] before adding it.
        return lines.get(layout.getChildren().size() - 1);
    }

    // Reuses a previously created line if available, otherwise creates a new one.
    private void addLine() {
        // Grows the pool only when every pooled row is already in use.
        if (layout.getChildren().size() >= lines.size()) {
            lines.add(new HorizontalLinearLayout(getDisplay(), 0));
        }
        HorizontalLinearLayout line = lines.get(layout.getChildren().size());
        // Removes the children this row held in an earlier pass.
        line.clear();
        // The margin is read here, so setHorizontalMargin takes effect on the next rebuild.
        line.setChildMargin(horizontalMargin);
        layout.add(line);
    }
}
