/*
 * Stacks children top to bottom, or bottom to top when reversed, in one column. Each child gets
 * the full width of the area and is handed to the current placer, which decides its horizontal
 * extent. The preferred height sums the children's preferred heights plus a display-scaled gap
 * between neighbours. Layout walks the children in the same order with a running offset.
 */
package net.talbenix.ui.layout;

import java.util.Map;

import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;

/**
 * 带有对齐方式的竖直线性布局
 */
public class VerticalLinearLayout extends Layout {

    /**
     * 布置方法
     */
    private static interface Placer {

        /**
         * 布置构件
         * @param x 拓展区域基准横坐标
         * @param y 拓展区域基准纵坐标
         * @param width 拓展区域基准宽度
         * @param height 拓展区域基准高度
         * @param c 子构件
         */
        public void setPlace(int x, int y, int width, int height, Component c);
    }

    /**
     * 撑满区域
     */
    public static final Placer FILL = (x, y, width, height, c) 
        -> c.setRect(x, y, width, height);
    /**
     * 居中显示
     */
    public static final Placer CENTER = (x, y, width, height, c) -> {
        // The preferred width is capped at the slot width and the leftover is split evenly; in a
        // 100-pixel slot a child preferring 40 gets x + 30 and width 40.
        int cw = Math.min(width, c.getPreferredWidth(width, height));
        c.setRect(x + (width - cw)/2, y, cw, height);
    };
    /**
     * 居左显示
     */
    public static final Placer LEFT = (x, y, width, height, c) -> {
        int cw = Math.min(width, c.getPreferredWidth(width, height));
        c.setRect(x, y, cw, height);
    };
    /**
     * 居右显示
     */
    public static final Placer RIGHT = (x, y, width, height, c) -> {
        int cw = Math.min(width, c.getPreferredWidth(width, height));
        // All the leftover goes to the left of the child, so its right edge meets the slot's right
        // edge.
        c.setRect(x + (width - cw), y, cw, height);
    };

    /**
     * 对齐方法字符串与其对应方法的映射
     */
    private static final Map<String, Placer> PLACERS = Map.of(
        "fill", FILL,
        "center", CENTER,
        "left", LEFT,
        "right", RIGHT
    );

    /**
     * 反向
     */
    private boolean reverse = false;
    /**
     * 子构件间距
     */
    private int margin;
    /**
     * 子构件对齐方法
     */
    private Placer placer = FILL;

    /**
     * @param display 应用上下文
     */
    public VerticalLinearLayout(DisplayInfo display) {
        super(display);
    }

    /**
     * @param display 应用上下文
     * @param margin 子构件间距
     */
    public VerticalLinearLayout(DisplayInfo display, int margin) {
        this(display);
        setChildMargin(margin);
    }

    /**
     * 设置子构件间距
     * @param margin 子构件间距
     */
    public void setChildMargin(int margin) {
        this.margin = margin;
    }

    /**
     * 设置是否反向布置
     * @param reverse 是否反向布置
     */
    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * 设置子构件对齐方法
     * @param placer 子构件对齐方法
     */
    public void setAlign(Placer placer) {
        this.placer = placer;
    }

    /**
     * 属性设置，可用属性包括：<br>
     * <ul>
     * <li>child-margin: 子构件间距（像素）</li>
     * <li>reverse: 是否反向</li>
     * <li>child-align: 子构件对齐方法</li>
     * </ul>
     */
    @Override
    public void setAttribute(String name, String value) {
        switch (name) {
            case "child-margin" -> 
                setChildMargin(Integer.parseInt(value));
            case "reverse" -> 
                setReverse(Boolean.parseBoolean(value));
            case "child-align" -> 
                setAlign(PLACERS.getOrDefault(value, placer));
            default -> super.setAttribute(name, value);
        }
    }

    /**
     * Holds the running offset as a mutable value, because the lambda in layout cannot reassign a
     * local variable.
     */
    private static class Counter {
        int value = 0;
    }

    @Override
    protected int preferredHeight() {
        // The margin is multiplied by the display scale and truncated, so margin 4 at scale 1.5
        // gives 6.
        int scaledMargin = (int)(margin * getDisplay().getScale());
        int height = getChildren().stream()
            .mapToInt(c -> c.getPreferredHeight() + scaledMargin).sum();
        // Each child carried one gap, so one is taken off to leave gaps only between neighbours:
        // heights 50 and 30 with gap 6 give 56 + 36 - 6 = 86. With no children the result is 0.
        return height == 0 ? 0 : height - scaledMargin;
    }

    @Override
    protected int preferredHeight(int maxWidth, int maxHeight) {
        int scaledMargin = (int)(margin * getDisplay().getScale());
        int height = getChildren().stream()
            .mapToInt(c -> c.getPreferredHeight(maxWidth, maxHeight) + scaledMargin)
            .sum();
        return height == 0 ? 0 : height - scaledMargin;
    }

    @Override
    public void layout(int x, int y, int width, int height) {
        int scaledMargin = (int)(margin * getDisplay().getScale());
        var heightSum = new Counter();
        forEach(c -> {
            // A child gets its preferred height, but never more than what remains of the column.
            int ch = Math.min(c.getPreferredHeight(width, height), height - heightSum.value);
            // When reversed, the same offset is measured from the bottom edge, so the first child
            // ends at y + height.
            if (reverse)
                placer.setPlace(x, y + height - heightSum.value - ch, width, ch, c);
            else
                placer.setPlace(x, y + heightSum.value, width, ch, c);
            // The offset grows by the unclipped preferred height plus the gap and is then capped
            // at the column height, so children that no longer fit get zero height. For height
            // 100, preferences 60 and 60, and gap 6: the first child gets 60 and the offset
            // becomes 66; the second gets 34 and the offset becomes 100.
            heightSum.value += scaledMargin + c.getPreferredHeight(width, height);
            heightSum.value = Math.min(heightSum.value, height);
        });
    }
    
}
