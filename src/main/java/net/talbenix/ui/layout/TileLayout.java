package net.talbenix.ui.layout;

import java.util.HashMap;
import java.util.Map;

import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;

/**
 * 使用瓦片（tile）系统控制构件的布局
 */
public class TileLayout extends Layout {

    /**
     * 构件与布局的映射
     */
    private final Map<Component, TileConstraint> map = new HashMap<>();

    /**
     * 默认瓦片宽
     */
    private int tileWidth;
    /**
     * 默认瓦片高
     */
    private int tileHeight;

    /**
     * 自动缩放瓦片大小
     */
    private boolean autoSize = false;
    /**
     * 固定中心点
     */
    private boolean fixCenter = false;
    /**
     * 固定中心点横坐标
     */
    private double centerX;
    /**
     * 固定中心点纵坐标
     */
    private double centerY;
    /**
     * 最近一次布局的区域宽
     */
    private int areaWidth;
    /**
     * 最近一次布局的区域高
     */
    private int areaHeight;

    /**
     * @param display 应用上下文
     */
    public TileLayout(DisplayInfo display) {
        this(display, 128);
    }

    /**
     * @param display 应用上下文
     * @param tileSize 瓦片大小
     */
    public TileLayout(DisplayInfo display, int tileSize) {
        this(display, tileSize, tileSize);
    }

    /**
     * @param display 应用上下文
     * @param tileWidth 瓦片宽
     * @param tileHeight 瓦片高
     */
    public TileLayout(DisplayInfo display, int tileWidth, int tileHeight) {
        super(display);
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
    }

    /**
     * 设置默认瓦片大小
     * @param tileSize 瓦片大小
     */
    public void setTileSize(int tileSize) {
        setTileWidth(tileSize);
        setTileHeight(tileSize);
    }

    /**
     * 设置默认瓦片宽
     * @param tileWidth 瓦片宽
     */
    public void setTileWidth(int tileWidth) {
        this.tileWidth = tileWidth;
    }

    /**
     * 设置默认瓦片高
     * @param tileHeight 瓦片高
     */
    public void setTileHeight(int tileHeight) {
        this.tileHeight = tileHeight;
    }

    /**
     * 设置自动缩放瓦片大小
     * @param autoSize 自动缩放瓦片大小
     */
    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    /**
     * 设置固定布局中心
     * @param centerX 布局中心横坐标
     * @param centerY 布局中心纵坐标
     */
    public void setCenter(double centerX, double centerY) {
        this.fixCenter = true;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    /**
     * 添加子构件
     * @param c 子构件
     */
    public void add(Component c) {
        // Each child starts at tile (0, 0) with scale 1. setPlace and setScale need c to have been
        // added through this method first.
        map.put(c, new TileConstraint(c, 0, 0));
        super.add(c);
    }

    /**
     * 移除子构件
     * @param c 子构件
     */
    public void remove(Component c) {
        super.remove(c);
        map.remove(c);
    }

    /**
     * 移除全部子构件
     */
    public void clear() {
        super.clear();
        map.clear();
    }

    /**
     * 设置构件位置
     * @param c 子构件
     * @param x 瓦片横坐标
     * @param y 瓦片纵坐标
     */
    public void setPlace(Component c, double x, double y) {
        // Coordinates are in tiles and mark the centre of the component, not its corner.
        TileConstraint tc = map.get(c);
        tc.x = x;
        tc.y = y;
    }

    /**
     * 设置构件缩放因子（非正数表示使用构件的期望大小）
     * @param c 构件
     * @param scale 缩放因子
     */
    public void setScale(Component c, double scale) {
        TileConstraint tc = map.get(c);
        tc.scale = scale;
    }

    /**
     * 任意横坐标转换为瓦片横坐标
     * @param pixelX 横坐标
     * @return 瓦片横坐标
     */
    public double toTileX(int pixelX) {
        // This is the inverse of toPixelX: subtract the layout origin, then add back the layout
        // offset (the leftmost child edge, or the fixed-centre offset).
        return (double)(pixelX - getRect().getX() + offsetX()) / tileWidth;
    }

    /**
     * 任意纵坐标转换为瓦片纵坐标
     * @param pixelY 纵坐标
     * @return 瓦片纵坐标
     */
    public double toTileY(int pixelY) {
        return (double)(pixelY - getRect().getY() + offsetY()) / tileHeight;
    }

    /**
     * 瓦片横坐标转换为像素横坐标
     * @param tileX 瓦片横坐标
     * @return 像素横坐标
     */
    public int toPixelX(double tileX) {
        // With tileWidth 128, tile 1.5 maps to 192 pixels, shifted by the layout x and by the
        // layout offset (the leftmost child edge, or the fixed-centre offset).
        return (int)(tileX * tileWidth) + getRect().getX() - offsetX();
    }

    /**
     * 瓦片纵坐标转换为像素纵坐标
     * @param tileY 瓦片纵坐标
     * @return 像素纵坐标
     */
    public int toPixelY(double tileY) {
        return (int)(tileY * tileHeight) + getRect().getY() - offsetY();
    }

    /**
     * 获取布局使用的横向偏移
     * @return 横向偏移
     */
    private int offsetX() {
        return fixCenter ? -areaWidth / 2 + (int)(centerX * tileWidth) : getLeft();
    }

    /**
     * 获取布局使用的纵向偏移
     * @return 纵向偏移
     */
    private int offsetY() {
        return fixCenter ? -areaHeight / 2 + (int)(centerY * tileHeight) : getTop();
    }

    /**
     * 获取全部构件的最左边界
     * @return 最左边界
     */
    private int getLeft() {
        // With no children this returns 0, so the extents collapse to 0.
        return getChildren().stream().map(c -> map.get(c))
            .mapToInt(tc -> tc.getX()).min().orElseGet(() -> 0);
    }

    /**
     * 获取全部构件的最右边界
     * @return 最右边界
     */
    private int getRight() {
        return getChildren().stream().map(c -> map.get(c))
            .mapToInt(tc -> tc.getX() + tc.getWidth()).max().orElseGet(() -> 0);
    }

    /**
     * 获取全部构件的最上边界
     * @return 最上边界
     */
    private int getTop() {
        return getChildren().stream().map(c -> map.get(c))
            .mapToInt(tc -> tc.getY()).min().orElseGet(() -> 0);
    }

    /**
     * 获取全部构件的最下边界
     * @return 最下边界
     */
    private int getBottom() {
        return getChildren().stream().map(c -> map.get(c))
            .mapToInt(tc -> tc.getY() + tc.getHeight()).max().orElseGet(() -> 0);
    }

    /**
     * With autoSize the layout reports a fixed 0x7fff (32767) instead of its content span, because
     * the tile size is derived from the area given in layout.
     */
    protected int preferredWidth() {
        if (autoSize)
            return 0x7fff;
        return getRight() - getLeft();
    }

    protected int preferredHeight() {
        if (autoSize)
            return 0x7fff;
        return getBottom() - getTop();
    }

    /**
     * The maximum sizes are ignored; the result depends only on the tile and child settings.
     */
    protected int preferredWidth(int maxWidht, int maxHeight) {
        return preferredWidth();
    }

    protected int preferredHeight(int maxWidht, int maxHeight) {
        return preferredHeight();
    }

    /**
     * 可用属性包括：<br>
     * <ul>
     * <li>tile-width: 瓦片宽度</li>
     * <li>tile-height: 瓦片高度</li>
     * <li>tile-size: 瓦片宽度和高度，相当于同时设置tile-width和tile-height</li>
     * <li>auto-size: 瓦片宽度和高度自适应</li>
     * </ul>
     */
    @Override
    public void setAttribute(String name, String value) {
        switch (name) {
            case "tile-width" -> 
                setTileWidth(Integer.parseInt(value));
            case "tile-height" -> 
                setTileHeight(Integer.parseInt(value));
            case "tile-size" -> 
                setTileSize(Integer.parseInt(value));
            case "auto-size" -> 
                setAutoSize(Boolean.parseBoolean(value));
            default -> super.setAttribute(name, value);
        }
    }

    /**
     * 为指定构件设置属性，可用属性包括：<br>
     * <ul>
     * <li>parent-place: 在父布局的位置（单位：瓦片），可以使用小数</li>
     * <li>parent-scale: 在父布局的缩放大小（单位：瓦片），默认为1</li>
     * </ul>
     */
    @Override
    public void setChildAttribute(Component child, String name, String value) {
        switch (name) {
            case "parent-place" -> {
                // The value must hold two numbers separated by a comma, with optional spaces
                // around it, as in "1.5 , 2".
                var values = value.split(" *, *");
                setPlace(child, Double.parseDouble(values[0]), Double.parseDouble(values[1]));
            }
            case "parent-scale" -> 
                setScale(child, Double.parseDouble(value));
            default -> super.setChildAttribute(child, name, value);
        }
    }

    protected void layout(int x, int y, int width, int height) {
        if (autoSize) {
            // Extents are measured at tile size 2, so the span is in half-tile pixels. Children at
            // tiles 0 and 2 with scale 1 span from -1 to 5, which is 6, or 3 tiles.
            setTileSize(2);
            // A zero span would divide by zero below, so the tile size falls back to 1.
            if (getRight() - getLeft() == 0 || getBottom() - getTop() == 0)
                setTileSize(1);
            else {
                // A 3-tile span (6 at size 2) in a 600-pixel width gives 600/6*2 = 200 pixels per
                // tile, which fills the width.
                int size = (Math.min(width / (getRight() - getLeft()), height / (getBottom() - getTop()))) * 2;
                if (size % 2 == 1)
                    size--;
                setTileSize(size);
            }
        }
        // With a fixed centre, the tile point (centerX, centerY) lands in the middle of the area.
        // For width 400, centerX 2 and tile 100, left is 0, so that point is drawn at x + 200.
        areaWidth = width;
        areaHeight = height;
        int left = fixCenter ? -width / 2 + (int)(centerX * tileWidth) : getLeft();
        int top = fixCenter ? -height / 2 + (int)(centerY * tileHeight) : getTop();
        forEach(c -> {
            TileConstraint tc = map.get(c);
            // Without a fixed centre, the leftmost and topmost child edges are placed at x and y.
            c.setRect(x - left + tc.getX(), y - top + tc.getY(), tc.getWidth(), tc.getHeight());
        });
    }
    
    /**
     * 瓦片布局位置信息
     * @see Map
     * @see TileLayout#map
     */
    private class TileConstraint {

        /**
         * 构件
         */
        final Component c;

        /**
         * 横坐标，单位：瓦片
         */
        double x;
        /**
         * 纵坐标，单位：瓦片
         */
        double y;
        /**
         * 缩放大小，默认为1，非正数时表示使用构件的期望大小
         */
        double scale;

        /**
         * @param c 构件
         * @param x 横坐标
         * @param y 纵坐标
         */
        TileConstraint(Component c, double x, double y) {
            this(c, x, y, 1);
        }

        /**
         * @param c 构件
         * @param x 横坐标
         * @param y 纵坐标
         * @param scale 缩放因子
         */
        TileConstraint(Component c, double x, double y, double scale) {
            this.c = c;
            this.x = x;
            this.y = y;
            this.scale = scale;
        }

        /**
         * 获取构件的宽
         * @return 构件的宽
         */
        int getWidth() {
            // A positive scale sizes the component in tiles: tile 128 at scale 1.5 gives 192. A
            // non-positive scale uses the preferred size.
            return scale > 0 ? (int)(tileWidth * scale) : c.getPreferredWidth();
        }

        /**
         * 获取构件的高
         * @return 构件的高
         */
        int getHeight() {
            return scale > 0 ? (int)(tileHeight * scale) : c.getPreferredHeight();
        }

        /**
         * 获取构件的最左边界
         * @return 最左边界
         */
        int getX() {
            // x is the centre, so the left edge is half a width before it. With x 1, tile 128 and
            // width 64, the left edge is 96.
            return (int)(x * tileWidth) - getWidth() / 2;
        }

        /**
         * 获取构件的最上边界
         * @return 最上边界
         */
        int getY() {
            return (int)(y * tileHeight) - getHeight() / 2;
        }
    }

}
