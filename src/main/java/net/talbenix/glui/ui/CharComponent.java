/*
 * An image of one glyph from the font texture, tinted with a color and sized from the font size.
 * Height is fontSize times the display scale, and width is that times the glyph's width-to-height
 * ratio, both truncated: size 24, scale 1.5 and ratio 0.5 give 18x36. Bounded preferred-size
 * queries ignore the limits.
 */
package net.talbenix.glui.ui;

import net.talbenix.glui.system.utils.TextureLoader;
import net.talbenix.ui.core.DisplayInfo;

public class CharComponent extends Image {

    private final int width;
    private final int height;

    public CharComponent(DisplayInfo display, int fontSize, int color, char c) {
        this(display, TextureLoader.getInfo(c), fontSize, color);
    }

    private CharComponent(DisplayInfo display, FontInfo fontInfo, int fontSize, int color) {
        super(display, 1, fontInfo.getX(), fontInfo.getY(), fontInfo.getWidth(), fontInfo.getHeight());
        setColor(color);

        this.width = (int) (fontSize * display.getScale() * fontInfo.getWpH());
        this.height = (int) (fontSize * display.getScale());
    }

    @Override
    protected int preferredWidth() {
        return width;
    }

    @Override
    protected int preferredHeight() {
        return height;
    }

    @Override
    protected int preferredWidth(int maxWidth, int maxHeight) {
        return preferredWidth();
    }

    @Override
    protected int preferredHeight(int maxWidth, int maxHeight) {
        return preferredHeight();
    }
}
