/*
 * Routes components into nine slots of a fixed nested tree that the constructor builds once. The
 * centre slot and four side holders are this layout's direct children. Each side slot sits in its
 * holder, and the corner slots sit inside the top and bottom holders. Components are added by
 * Place, removed from every slot and cleared slot by slot, while index-based access is rejected.
 */
package net.talbenix.ui.layout;

import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;

/**
 * 一个布局类，可以在九个位置添加构件：中心、四边、四角。<br>
 * <b><font color="red">注意： 此类不再被推荐使用</font></b>
 */
@Deprecated
public class NinePlaceLayout extends Layout {

    /**
     * 九个方向枚举值
     */
    public enum Place {
        /**
         * 中心
         */
        CENTER, 
        /**
         * 右侧
         */
        RIGHT, 
        /**
         * 左侧
         */
        LEFT, 
        /**
         * 顶部
         */
        TOP, 
        /**
         * 底部
         */
        BOTTOM, 
        /**
         * 右上
         */
        TOP_RIGHT, 
        /**
         * 左上
         */
        TOP_LEFT, 
        /**
         * 右下
         */
        BOTTOM_RIGHT, 
        /**
         * 左下
         */
        BOTTOM_LEFT
    }

    /**
     * 各方向的布局
     */
    private final Layout[] layout = new Layout[Place.values().length];

    /**
     * @param display 应用上下文
     * @deprecated 此类不再被推荐使用
     */
    @Deprecated
    public NinePlaceLayout(DisplayInfo display) {
        super(display);
        Layout right = new GravityRightLayout(display);
        Layout left = new GravityLeftLayout(display);
        Layout top = new GravityTopLayout(display);
        Layout bottom = new GravityBottomLayout(display);
        // Every slot must be filled here before any call to add(Component, Place), which indexes
        // this array by ordinal.
        layout[Place.CENTER.ordinal()] = new CenterLayout(display);
        layout[Place.RIGHT.ordinal()] = new CenterLayout(display);
        layout[Place.LEFT.ordinal()] = new CenterLayout(display);
        layout[Place.TOP.ordinal()] = new CenterLayout(display);
        layout[Place.BOTTOM.ordinal()] = new CenterLayout(display);
        layout[Place.TOP_RIGHT.ordinal()] = new GravityRightLayout(display);
        layout[Place.TOP_LEFT.ordinal()] = new GravityLeftLayout(display);
        layout[Place.BOTTOM_RIGHT.ordinal()] = new GravityRightLayout(display);
        layout[Place.BOTTOM_LEFT.ordinal()] = new GravityLeftLayout(display);
        // super.add attaches the holders directly; the overridden add would place them into the
        // centre slot instead.
        super.add(right);
        super.add(left);
        super.add(top);
        super.add(bottom);
        super.add(layout[Place.CENTER.ordinal()]);
        right.add(layout[Place.RIGHT.ordinal()]);
        left.add(layout[Place.LEFT.ordinal()]);
        top.add(layout[Place.TOP.ordinal()]);
        bottom.add(layout[Place.BOTTOM.ordinal()]);
        // The corner slots share the top and bottom holders with the side slots rather than
        // getting holders of their own.
        top.add(layout[Place.TOP_RIGHT.ordinal()]);
        top.add(layout[Place.TOP_LEFT.ordinal()]);
        bottom.add(layout[Place.BOTTOM_RIGHT.ordinal()]);
        bottom.add(layout[Place.BOTTOM_LEFT.ordinal()]);
    }

    /**
     * 将构件添加至中心位置
     * @param c 新构件
     */
    @Override
    public void add(Component c) {
        add(c, Place.CENTER);
    }

    /**
     * 加入新构件
     * @param c 新构件
     * @param p 构件的位置
     */
    public void add(Component c, Place p) {
        layout[p.ordinal()].add(c);
    }

    /**
     * 从所有位置移除构件
     * @param c 构件
     */
    @Override
    public void remove(Component c) {
        // Every slot is asked to remove the component, so the caller need not know which place it
        // was added to.
        for (Layout ly : layout)
            ly.remove(c);
    }

    /**
     * 指定位置添加构件，不被支持的操作
     * @param i 构件位置
     * @param c 构件
     */
    @Override
    public void add(int i, Component c) {
        // Children are grouped by place, not kept in one index sequence, so index-based insertion
        // and removal both throw.
        throw new RuntimeException("NinePlaceLayout: index not supported");
    }

    /**
     * 移除构件，不被支持的操作
     * @param i 构件位置
     */
    @Override
    public void remove(int i) {
        throw new RuntimeException("NinePlaceLayout: index not supported");
    }

    /**
     * 清空全部构件
     */
    @Override
    public void clear() {
        // Only the slot layouts are emptied; the slot layouts and their holders stay attached, so
        // all nine places still accept components after a clear.
        for (Layout ly : layout)
            ly.clear();
    }

}
