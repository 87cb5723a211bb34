/*
 * Launches the application with a blank 1x1 image and the configured font name for the texture
 * loader, starting in TestMode, which shows the bundled test layout.
 */
package net.talbenix.glui.test;

import java.awt.image.BufferedImage;

import net.talbenix.glui.system.GluiApplication;
import net.talbenix.glui.system.GluiConfig;
import net.talbenix.glui.system.utils.TextureLoader;

public class TestMain {

    public static void main(String[] args) {
        GluiConfig config = new GluiConfig();
        new GluiApplication(config)
                .setTitle("glui Test")
                .setTexture(TextureLoader.load(
                        new BufferedImage(1, 1, BufferedImage.TYPE_4BYTE_ABGR),
                        config.getFontName()))
                .setFirstMode(game -> new TestMode(game))
                .launch();
    }
}
