/*
 * A clickable container whose background shows its state: disabled, briefly pressed, hovered or
 * idle. Four backgrounds are built from colors, as nine-slice images when a texture is set and as
 * plain Backgrounds otherwise, and layout picks one on each pass. Enabling installs a core
 * ClickListener that records the press time, plays the click sound at the UI volume and then runs
 * the Runnable click listener. The hover callbacks only flip a flag that the next layout reads.
 */
package net.talbenix.glui.ui;

import net.talbenix.glui.model.TextureInfo;
import net.talbenix.glui.sound.SoundEnum;
import net.talbenix.ui.core.ClickListener;
import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;

public class ButtonLayout extends Layout {

    /**
     * Milliseconds the pressed background stays after a press.
     */
    private static final long TIME_PRESSED = 120;

    /**
     * Defaults are no-ops, so the callbacks can run without checks.
     */
    private Runnable clickListener = () -> {};
    private Runnable hoverEnterListener = () -> {};
    private Runnable hoverExitListener = () -> {};

    private long lastClickedTime = 0;
    private boolean enable = true;
    private boolean hover = false;

    private TextureInfo tex;
    private int cornerWidth;
    private Component baseBackground;
    private Component hoverBackground;
    private Component pressedBackground;
    private Component disableBackground;

    public ButtonLayout(DisplayInfo display) {
        // No texture, so all four backgrounds start as plain Backgrounds.
        this(display, null, 0);
    }

    public ButtonLayout(DisplayInfo display, Component child) {
        this(display);
        add(child);
    }

    public ButtonLayout(DisplayInfo display, TextureInfo tex, int cornerWidth) {
        super(display);
        setNineSlice(tex, cornerWidth);
        setEnable(true);
    }

    /**
     * Resets all four colors to their defaults, so colors set before a call to this method are
     * lost.
     */
    public void setNineSlice(TextureInfo tex, int cornerWidth) {
        this.tex = tex;
        this.cornerWidth = cornerWidth;
        setColors();
    }

    private void setColors() {
        setBaseColor(0x424242FF);
        setHoverColor(0x555555FF);
        setPressedColor(0x4A7DCFFF);
        setDisableColor(0x222222FF);
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        if (enable) {
            setClickListener(new ClickListener()
                    .setOnButton1Pressed((x, y) -> {
                        lastClickedTime = System.currentTimeMillis();
                        ((UIDisplay) getDisplay()).getContext().getAudioSystem()
                                .playSound(SoundEnum.CLICK.getId(),
                                        ((UIDisplay) getDisplay()).getContext().getConfig().getVolumeUi(),
                                        false);
                        clickListener.run();
                    }));
        } else {
            // Removes the core click handler, so presses are no longer handled here.
            setClickListener((ClickListener) null);
        }
    }

    public void setBaseColor(int color) {
        if (tex != null) {
            setBaseBackground(new NineSliceImage(getDisplay(), tex, cornerWidth, color));
        } else {
            setBaseBackground(new Background(getDisplay(), color));
        }
    }

    public void setHoverColor(int color) {
        if (tex != null) {
            setHoverBackground(new NineSliceImage(getDisplay(), tex, cornerWidth, color));
        } else {
            setHoverBackground(new Background(getDisplay(), color));
        }
    }

    public void setPressedColor(int color) {
        if (tex != null) {
            setPressedBackground(new NineSliceImage(getDisplay(), tex, cornerWidth, color));
        } else {
            setPressedBackground(new Background(getDisplay(), color));
        }
    }

    public void setDisableColor(int color) {
        if (tex != null) {
            setDisableBackground(new NineSliceImage(getDisplay(), tex, cornerWidth, color));
        } else {
            setDisableBackground(new Background(getDisplay(), color));
        }
    }

    public void setBaseBackground(Component bg) {
        this.baseBackground = bg;
    }

    public void setHoverBackground(Component bg) {
        this.hoverBackground = bg;
    }

    public void setPressedBackground(Component bg) {
        this.pressedBackground = bg;
    }

    public void setDisableBackground(Component bg) {
        this.disableBackground = bg;
    }

    @Override
    public void setAttribute(String name, String value) {
        switch (name) {
            case "nine-slice":
                // Expects six comma-separated integers: the first five build the TextureInfo and
                // the last is cornerWidth. Integer.parseInt does not trim, so spaces after the
                // commas throw a NumberFormatException.
                String[] tex = value.split(",");
                setNineSlice(new TextureInfo(Integer.parseInt(tex[0]),
                        Integer.parseInt(tex[1]),
                        Integer.parseInt(tex[2]),
                        Integer.parseInt(tex[3]),
                        Integer.parseInt(tex[4])),
                        Integer.parseInt(tex[5]));
                return;
            case "base-color":
                setBaseColor(parseColor(value));
                return;
            case "hover-color":
                setHoverColor(parseColor(value));
                return;
            case "pressed-color":
                setPressedColor(parseColor(value));
                return;
            case "disable-color":
                setDisableColor(parseColor(value));
                return;
            case "enable":
                setEnable(Boolean.parseBoolean(value));
                return;
            default:
        }
        super.setAttribute(name, value);
    }

    /**
     * Distinct from the inherited setClickListener(ClickListener): this sets the action that runs
     * after the press sound.
     */
    public void setClickListener(Runnable listener) {
        this.clickListener = listener;
    }

    public void setHoverEnterListener(Runnable listener) {
        this.hoverEnterListener = listener;
    }

    public void setHoverExitListener(Runnable listener) {
        this.hoverExitListener = listener;
    }

    @Override
    protected void layout(int x, int y, int width, int height) {
        // The pressed state ends once TIME_PRESSED has passed: after a press at t=1000, a layout
        // at t=1100 still shows pressed and a layout at t=1121 does not.
        if (lastClickedTime > 0 && System.currentTimeMillis() - lastClickedTime > TIME_PRESSED) {
            lastClickedTime = 0;
        }
        // Disabled takes priority over everything, then pressed, then hover.
        if (enable) {
            if (lastClickedTime > 0) {
                setBackground(pressedBackground);
            } else if (hover) {
                setBackground(hoverBackground);
            } else {
                setBackground(baseBackground);
            }
        } else {
            setBackground(disableBackground);
        }
        super.layout(x, y, width, height);
    }

    @Override
    public void onHoverEnter() {
        // Only the flag changes; the hover background appears on the next layout.
        hover = true;
        hoverEnterListener.run();
    }

    @Override
    public void onHoverExit() {
        hover = false;
        hoverExitListener.run();
    }
}
