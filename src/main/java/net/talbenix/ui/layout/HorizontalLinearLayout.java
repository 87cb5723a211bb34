/*
 * Arranges children left to right, or right to left when reversed, in one row. Each child gets the
 * full height of the area and is handed to the current placer, which decides its vertical extent.
 * The preferred width sums the children's preferred widths plus a display-scaled gap between
 * neighbours. Layout walks the children in the same order with a running offset.
 */
package net.talbenix.ui.layout;

import java.util.Map;

import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;

/**
 * 带有对齐方式的水平线性布局
 */
public class HorizontalLinearLayout extends Layout {

    /**
     * 布置方法
     */
    private static interface Placer {

        /**
         * 布置拓展构件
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
        // The preferred height is capped at the slot height and the leftover is split evenly; in a
        // 100-pixel slot a child preferring 40 gets y + 30 and height 40.
        int ch = Math.min(height, c.getPreferredHeight(width, height));
        c.setRect(x, y + (height - ch)/2, width, ch);
    };
    /**
     * 居上显示
     */
    public static final Placer TOP = (x, y, width, height, c) -> {
        int ch = Math.min(height, c.getPreferredHeight(width, height));
        c.setRect(x, y, width, ch);
    };
    /**
     * 居下显示
     */
    public static final Placer BOTTOM = (x, y, width, height, c) -> {
        int ch = Math.min(height, c.getPreferredHeight(width, height));
        // All the leftover goes above the child, so its bottom edge meets the slot's bottom edge.
        c.setRect(x, y + (height - ch), width, ch);
    };

    /**
     * 对齐方法字符串与其对应方法的映射
     */
    private static final Map<String, HorizontalLinearLayout.Placer> PLACERS = Map.of(
        "fill", FILL,
        "center", CENTER,
        "top", TOP,
        "bottom", BOTTOM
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
    public HorizontalLinearLayout(DisplayInfo display) {
        super(display);
    }

    /**
     * @param display 应用上下文
     * @param margin 子构件间距
     */
    public HorizontalLinearLayout(DisplayInfo display, int margin) {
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
                setAlign(PLACERS.get(value));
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
    protected int preferredWidth() {
        // The margin is multiplied by the display scale and truncated, so margin 4 at scale 1.5
        // gives 6.
        int scaledMargin = (int)(margin * getDisplay().getScale());
        int width = getChildren().stream()
            .mapToInt(c -> c.getPreferredWidth() + scaledMargin).sum();
        // Each child carried one gap, so one is taken off to leave gaps only between neighbours:
        // widths 50 and 30 with gap 6 give 56 + 36 - 6 = 86. With no children the result is 0.
        return width == 0 ? 0 : width - scaledMargin;
    }

    @Override
    protected int preferredWidth(int maxWidth, int maxHeight) {
        int scaledMargin = (int)(margin * getDisplay().getScale());
        int width = getChildren().stream()
            .mapToInt(c -> c.getPreferredWidth(maxWidth, maxHeight) + scaledMargin)
            .sum();
        return width == 0 ? 0 : width - scaledMargin;
    }

    @Override
    public void layout(int x, int y, int width, int height) {
        int scaledMargin = (int)(margin * getDisplay().getScale());
        var widthSum = new Counter();
        forEach(c -> {
            // A child gets its preferred width, but never more than what remains of the row.
            int cw = Math.min(c.getPreferredWidth(width, height), width - widthSum.value);
            // When reversed, the same offset is measured from the right edge, so the first child
            // ends at x + width.
            if (reverse)
                placer.setPlace(x + width - widthSum.value - cw, y, cw, height, c);
            else
                placer.setPlace(x + widthSum.value, y, cw, height, c);
            // The offset grows by the unclipped preferred width plus the gap and is then capped at
            // the row width, so children that no longer fit get zero width. For width 100,
            // preferences 60 and 60, and gap 6: the first child gets 60 and the offset becomes 66;
            // the second gets 34 and the offset becomes 100.
            widthSum.value += scaledMargin + c.getPreferredWidth(width, height);
            widthSum.value = Math.min(widthSum.value, width);
        });
    }
    
}
