package net.talbenix.ui.layout;

import java.util.function.Function;

import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;

/**
 * 一个滑动布局，用于显示较大的构件
 */
public class ScrollLayout extends Layout {

    /**
     * 是否允许垂直滑动
     */
    private boolean allowVertical;
    /**
     * 是否允许水平滑动
     */
    private boolean allowHorizontal;

    /**
     * 横向偏移量
     */
    private int scrollX;
    /**
     * 纵向偏移量
     */
    private int scrollY;

    /**
     * 横向滚动条
     */
    private Component barHorizontal;
    /**
     * 纵向滚动条
     */
    private Component barVertical;

    /**
     * 创建默认滚动条
     */
    private static Function<DisplayInfo, Component> defaultScrollBar = display -> null;

    /**
     * @param display 应用上下文
     */
    public ScrollLayout(DisplayInfo display) {
        this(display, true, true);
    }

    /**
     * @param display 应用上下文
     * @param allowVertical 是否允许垂直滑动
     * @param allowHorizontal 是否允许水平滑动
     */
    public ScrollLayout(DisplayInfo display, boolean allowVertical, boolean allowHorizontal) {
        super(display);
        this.allowVertical = allowVertical;
        this.allowHorizontal = allowHorizontal;
        // Each bar is made by its own factory call, so the two bars are separate components. The
        // default factory returns null, which means no bars are drawn.
        this.barHorizontal = defaultScrollBar.apply(display);
        this.barVertical = defaultScrollBar.apply(display);
    }

    /**
     * @param display 应用上下文
     * @param child 子构件
     */
    public ScrollLayout(DisplayInfo display, Component child) {
        this(display, child, true, true);
    }

    /**
     * @param display 应用上下文
     * @param child 子构件
     * @param allowVertical 是否允许垂直滑动
     * @param allowHorizontal 是否允许水平滑动
     */
    public ScrollLayout(DisplayInfo display, Component child, boolean allowVertical, boolean allowHorizontal) {
        this(display, allowVertical, allowHorizontal);
        add(child);
    }

    /**
     * 设置水平滚动条构件
     * @param bar 水平滚动条构件
     */
    public void setBarHorizontal(Component bar) {
        this.barHorizontal = bar;
    }

    /**
     * 设置垂直滚动条构件
     * @param bar 垂直滚动条构件
     */
    public void setBarVertical(Component bar) {
        this.barVertical = bar;
    }

    /**
     * 设置是否允许垂直滚动
     * @param allow 是否允许垂直滚动
     */
    public void setAllowVertical(boolean allow) {
        this.allowVertical = allow;
    }

    /**
     * 设置是否允许水平滚动
     * @param allow 是否允许水平滚动
     */
    public void setAllowHorizontal(boolean allow) {
        this.allowHorizontal = allow;
    }

    /**
     * 可用属性包括：
     * <ul>
     * <li>allow-horizontal: 是否允许水平滚动</li>
     * <li>allow-vertical: 是否允许垂直滚动</li>
     * </ul>
     */
    @Override
    public void setAttribute(String name, String value) {
        switch (name) {
            case "allow-horizontal" -> 
                setAllowHorizontal(Boolean.parseBoolean(value));
            case "allow-vertical" -> 
                setAllowVertical(Boolean.parseBoolean(value));
            default -> super.setAttribute(name, value);
        }
    }
    
    /**
     * 移动内容
     * @param x 横向移动
     * @param y 纵向移动
     */
    public void scroll(int x, int y) {
        // Offsets may run past the content here. They are clamped by boundScroll at the next
        // layout.
        this.scrollX += x;
        this.scrollY += y;
    }

    /**
     * 滚动时，若子构件未处理滚动，则移动内容
     */
    @Override
    public boolean scroll(int scrollX, int scrollY, int mouseX, int mouseY) {
        // Events outside the drawn area are ignored. Children get the scroll first, and the
        // content moves only if none of them handles it.
        if (!isInDrawingRect(mouseX, mouseY))
            return false;
        if (super.scroll(scrollX, scrollY, mouseX, mouseY))
            return true;
        scroll(scrollX, scrollY);
        return true;
    }

    /**
     * 重置滚动
     */
    public void resetScroll() {
        this.scrollX = 0;
        this.scrollY = 0;
    }

    /**
     * 绘制滚动条
     */
    protected void draw(int x, int y, int width, int height) {
        super.draw(x, y, width, height);
        if (barHorizontal != null)
            barHorizontal.callDraw();
        if (barVertical != null)
            barVertical.callDraw();
    }

    /**
     * 布局
     * @param x 左上角点横坐标
     * @param y 左上角点纵坐标
     * @param width 宽
     * @param height 高          
     */
    protected void layout(int x, int y, int width, int height) {
        // An allowed axis gets a bound of 0x01000000 (16777216) pixels, which leaves it
        // effectively unbounded. A disallowed axis limits the child to the viewport.
        int maxWidth = allowHorizontal ? 0x01000000 : width;
        int maxHeight = allowVertical ? 0x01000000 : height;
        int preferredWidth = preferredWidth(maxWidth, maxHeight);
        int preferredHeight = preferredHeight(maxWidth, maxHeight);
        // Clamping comes before placing children, so children never use an offset outside the
        // content.
        boundScroll(width, height, preferredWidth, preferredHeight);
        // Each child is at least as large as the viewport, so smaller content still fills it.
        forEach(c -> c.setRect(
            x + scrollX, y + scrollY, 
            Math.max(c.getPreferredWidth(maxWidth, maxHeight), width), 
            Math.max(c.getPreferredHeight(maxWidth, maxHeight), height)));
        setScrollBar(x, y, width, height, preferredWidth, preferredHeight);
    }

    /**
     * 设置滚动条
     * @param x 左上角点横坐标
     * @param y 左上角点纵坐标
     * @param width 宽
     * @param height 高
     * @param preferredWidth 子构件需要的宽
     * @param preferredHeight 子构件需要的高
     */
    private void setScrollBar(int x, int y, int width, int height, int preferredWidth, int preferredHeight) {
        // For a negative size the bars keep their previous bounds and visibility.
        if (width < 0 || height < 0)
            return;
        if (barHorizontal != null)
            if (width < preferredWidth) {
                // The track is inset 4 pixels at each end, and the bar is 6 pixels thick, 10
                // pixels from the bottom. With width 200 and content 800, the bar is 200*192/800 =
                // 48 long. At scrollX -300 it starts at x + 72 + 4.
                barHorizontal.setRect(x - scrollX * (width - 8) / preferredWidth + 4, 
                    y + height - 10, 
                    width * (width - 8) / preferredWidth, 6);
                barHorizontal.setVisible(true);
            } else {
                barHorizontal.setVisible(false);
            }
        if (barVertical != null)
            if (height < preferredHeight) {
                // This mirrors the horizontal bar: the bar is 10 pixels from the right edge and
                // its length is proportional to height / preferredHeight.
                barVertical.setRect(x + width - 10, 
                    y - scrollY * (height - 8) / preferredHeight + 4, 
                    6, height * (height - 8) / preferredHeight);
                barVertical.setVisible(true);
            } else {
                barVertical.setVisible(false);
            }
    }

    /**
     * 限制滚动范围
     * @param width 可用宽
     * @param height 可用高
     * @param preferredWidth 期望宽度
     * @param preferredHeight 期望高度
     */
    private void boundScroll(int width, int height, int preferredWidth, int preferredHeight) {
        // Scrolling is kept in [width - preferredWidth, 0]. With width 200 and content 800 the
        // range is -600..0. Content narrower than the viewport makes the lower bound positive, and
        // min then forces 0.
        this.scrollX = Math.min(Math.max(this.scrollX, width - preferredWidth), 0);
        this.scrollY = Math.min(Math.max(this.scrollY, height - preferredHeight), 0);
    }

    /**
     * 设置默认滚动条
     * @param defaultBar 默认滚动条
     */
    public static void setDefaultScrollBar(Function<DisplayInfo, Component> defaultBar) {
        // The factory is read only in the constructor, so this affects only layouts created
        // afterwards.
        ScrollLayout.defaultScrollBar = defaultBar;
    }
}
