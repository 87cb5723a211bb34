/*
 * Holds a glyph's rectangle in the font texture and its width-to-height ratio, computed in float
 * at construction, so a 12x24 glyph has ratio 0.5 and a zero height gives Infinity or NaN. tabInfo
 * keeps the rectangle but quadruples the ratio.
 */
package net.talbenix.glui.ui;

public class FontInfo {

    private final float x;
    private final float y;
    private final float w;
    private final float h;
    private final float wph;

    public FontInfo(int x, int y, int w, int h) {
        this(x, y, w, h, (float) w / h);
    }

    private FontInfo(float x, float y, float w, float h, float wph) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.wph = wph;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return w;
    }

    public float getHeight() {
        return h;
    }

    public float getWpH() {
        return wph;
    }

    public static FontInfo tabInfo(FontInfo base) {
        return new FontInfo(base.x, base.y, base.w, base.h, base.wph * 4.0F);
    }
}
