/*
 * Runs the start screen. A background thread packs three images into one atlas. Once the frame
 * loop sees the load flag, it uploads the atlas, adds the background image and starts a queue of
 * timed animation blocks. The queue fades two logos in and out with blank gaps between them, then
 * reveals the game logo, the label and the background. After that it blinks the label forever.
 * Space or the left mouse button plays a click and switches to the title mode at any point.
 */
package net.talbenix.craftalos.system.start;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

import javax.imageio.ImageIO;

import net.talbenix.craftalos.system.title.TitleMode;
import net.talbenix.glui.model.TextureInfo;
import net.talbenix.glui.sound.SoundEnum;
import net.talbenix.glui.system.Game;
import net.talbenix.glui.system.GameMode;
import net.talbenix.glui.system.OperationEvent;
import net.talbenix.glui.system.utils.FileUtils;
import net.talbenix.glui.system.utils.GluiXMLLayoutParser;
import net.talbenix.glui.system.utils.TexturePacker;
import net.talbenix.glui.ui.Image;
import net.talbenix.glui.ui.Label;
import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.Layout;

public class StartMode extends GameMode {

    /**
     * The loader thread sets this only after setTexture is assigned, and onFrame clears it, so the
     * atlas upload and the start of the first block happen once.
     */
    private volatile boolean imageLoaded;
    private Runnable setTexture;
    private TexturePacker.TexturePlace current;
    private TexturePacker.TexturePlace myLogo;
    private TexturePacker.TexturePlace gameLogo;
    private TexturePacker.TexturePlace background;

    private final Queue<AnimationBlock> animQueue;
    private AnimationBlock currentAnim;

    private final Layout logoFrame;
    private final Layout backgroundFrame;
    private Image image;
    private Image backgroundImage;
    private Label label;

    public StartMode(Game game) {
        // initialize
        super(game, 60);
        this.imageLoaded = false;
        this.animQueue = new LinkedList<>();
        game.getRenderOptions().setClearColor(0x000000);

        // setup UI
        Component layout = new GluiXMLLayoutParser().parseOrElse(uiDisplay, getClass().getResourceAsStream("start_mode_layout.xml"), () -> null);
        addUI(layout);
        logoFrame = (Layout) layout.getComponentByName("logo-frame");
        this.backgroundFrame = (Layout) layout.getComponentByName("background-frame");
        this.label = (Label) layout.getComponentByName("press-key-label");

        // load resources
        new Thread(() -> loadTexture()).start();
        setAnim();
    }

    private void loadTexture() {
        try {
            // All three images share one packed atlas. Each returned place is that image's
            // rectangle in the atlas, used later with texture slot 2.
            TexturePacker tp = new TexturePacker(8192);
            myLogo = tp.add(ImageIO.read(new File(FileUtils.APP_DIR + "res/img/complot.png")));
            gameLogo = tp.add(ImageIO.read(new File(FileUtils.APP_DIR + "res/img/craftalos.png")));
            background = tp.add(ImageIO.read(new File(FileUtils.APP_DIR + "res/img/background.png")));
            BufferedImage tex = tp.pack();
            synchronized (this) {
                // The upload is wrapped in a Runnable so that onFrame runs it on the frame thread
                // instead of this loader thread.
                setTexture = () -> getGame().getRenderOptions().setTexture(2, tex, true);
            }
            imageLoaded = true;
        } catch (IOException e) {
            System.err.println(e.getLocalizedMessage());
        }
    }

    @Override
    protected void onFrame() {
        // if image loading finished, set image component
        if (imageLoaded) {
            synchronized (this) {
                setTexture.run();
            }
            imageLoaded = false;
            backgroundImage = new Image(uiDisplay, new TextureInfo(2, background.getLeftTopX(), background.getLeftTopY(), background.getWidth(), background.getHeight()));
            backgroundFrame.add(backgroundImage);
            // The first block is taken only after the atlas is set, because its setup builds an
            // Image from the atlas.
            currentAnim = animQueue.poll();
        }
        // animation
        if (currentAnim != null) {
            // When a block ends, the next one is polled now but only plays its first frame on the
            // next call.
            boolean end = currentAnim.frame();
            if (end) {
                if (!animQueue.isEmpty()) {
                    currentAnim = animQueue.poll();
                } else
                    currentAnim = null;
            }
        }
        if (image != null) {
            // resize
            double scale = Math.min(getWidth() * 0.5 / current.getWidth(), getHeight() * 0.5 / current.getHeight());

            image.setWidth((int) (current.getWidth() * scale));
            image.setHeight((int) (current.getHeight() * scale));

            // set minimum height to make button visible
            label.setMarginTop((int) (current.getHeight() * scale));
            label.setFontSize((int)(current.getHeight() * scale / 8.0));
        }
        // This check runs at every stage, so the animation can be skipped at any point.
        if (getKeyDown(OperationEvent.KeyCode.KEY_SPACE) || getKeyDown(OperationEvent.KeyCode.MOUSE_LEFT)) {
            getGame().getAudioSystem().playSound(SoundEnum.CLICK.getId(), getGame().getConfig().getVolumeUi(), false);
            setMode(game -> new TitleMode(game));
        }
        this.mainModel.callConfirmCoordinate();
    }

    private void setAnim() {
        // developer logo
        this.animQueue.add(new AnimationBlock(90, () -> {
            this.current = myLogo;
            image = new Image(uiDisplay, new TextureInfo(2, current.getLeftTopX(), current.getLeftTopY(), current.getWidth(), current.getHeight()));
            logoFrame.add(image);
        }, t -> setImageAlpha(t, 0.25)));

        // A 30-frame gap with the logo frame emptied.
        animQueue.add(new AnimationBlock(30, () -> {
            logoFrame.clear();
        }, t -> {

        }));

        // craftalos logo
        this.animQueue.add(new AnimationBlock(90, () -> {
            this.current = gameLogo;
            image = new Image(uiDisplay, new TextureInfo(2, current.getLeftTopX(), current.getLeftTopY(), current.getWidth(), current.getHeight()));
            logoFrame.add(image);
        }, t -> setImageAlpha(t, 0.25)));

        animQueue.add(new AnimationBlock(30, () -> {
            logoFrame.clear();
        }, t -> {

        }));

        // background image
        this.animQueue.add(new AnimationBlock(0, () -> {
            this.image.setColor(0xffffff00);
            this.logoFrame.add(image);
            this.logoFrame.setMarginBottom((int) (image.getRect().getHeight() * 0.75f));
            this.label.setVisible(true);
            this.label.setColor(0xffffff00);
            this.backgroundFrame.setVisible(true);
            this.backgroundImage.setColor(0xffffff00);
        }, t -> {
        }));

        // set to shift scene
        this.animQueue.add(new AnimationBlock(15, () -> {
            this.image.setColor(0xffffffff);
            this.logoFrame.setMarginBottom((int) (image.getRect().getHeight() * 0.75f));
            this.backgroundImage.setColor(0xffffffff);
            // next: blinking button
            addButtonAnim();
        }, t -> this.backgroundImage.setColor(0xeeeeee00 | (int)(255 * t))));
        
    }

    // make a blinking button and keep adding
    private void addButtonAnim() {
        // Each blink's setup enqueues the next blink, so the queue never empties and currentAnim
        // never becomes null again.
        this.animQueue.add(new AnimationBlock(60, () -> {
            addButtonAnim();
        }, t -> {
            this.logoFrame.setMarginBottom((int) (image.getRect().getHeight() * 0.75f));
            this.label.setColor(0xffffff00 | (int)(255 * getScale(t, 0.25)));
        }));
    }

    private void setImageAlpha(double t, double width) {
        // tは0-1.0の間
        this.image.setColor(0xffffff00 | (int) (255 * getScale(t, width)));
    }

    /**
     * Trapezoid ramp with width 0.25: t = 0.1 gives 0.4, t = 0.5 gives 1.0, and t = 0.9 gives 0.4.
     */
    private double getScale(double t, double width) {
        if (t < width) {
            return t / width;
        } else if (1 - t < width) {
            return (1 - t) / width;
        }
        return 1.0;
    }

}
