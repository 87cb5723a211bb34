/*
 * A solid-color image that uses the plain texture. The stroke constructors add padding of
 * strokeWidth with a stroke-colored Background behind it, and skip both when strokeWidth is zero
 * or negative.
 */
package net.talbenix.glui.ui;

import net.talbenix.glui.system.utils.TextureLoader;
import net.talbenix.ui.core.DisplayInfo;

public class Background extends Image {

    public Background(DisplayInfo display, int color) {
        super(display, TextureLoader.PLAIN_INFO);
        setColor(color);
    }

    public Background(DisplayInfo display, int color, int strokeColor, int strokeWidth) {
        this(display, color);
        if (strokeWidth > 0) {
            setPadding(strokeWidth);
            setBackground(new Background(display, strokeColor));
        }
    }

    public Background(DisplayInfo display, UIColor color, UIColor strokeColor, int strokeWidth) {
        this(display, color.code(), strokeColor.code(), strokeWidth);
    }
}
