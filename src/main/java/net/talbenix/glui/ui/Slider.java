/*
 * A horizontal slider that holds a knob over a line background and keeps pos between 0 and 1.
 * While it is the active component, frame moves the knob to the mouse on each frame the left
 * button is held and clears the active component once the button is released. deactivate runs the
 * close callback.
 */
package net.talbenix.glui.ui;

import java.util.function.Consumer;

import net.talbenix.glui.system.GameMode;
import net.talbenix.glui.system.OperationEvent;
import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.layout.AbsoluteLayout;

public class Slider extends Component implements InteractiveComponent {

	private final AbsoluteLayout layout;

	private final Component slider;

	private Runnable closeFunc;

	private Consumer<Double> changeFunc;

	private double pos = 0;

	public Slider(DisplayInfo display) {
		this(display, new Background(display, UIColor.GRAY, UIColor.NONE, 0),
				new Background(display, UIColor.ASH, UIColor.NONE, 0));
	}

	public Slider(DisplayInfo display, Component line, Component slider) {
		super(display);
		layout = new AbsoluteLayout(display);
		line.setMarginTop(8);
		line.setMarginBottom(8);
		layout.setBackground(line);
		this.slider = slider;
		slider.setMinWidth(24);
		slider.setMinHeight(24);
		layout.add(slider);
	}

	public Slider(DisplayInfo display, Runnable closeFunc) {
		this(display);
		setCloseFunc(closeFunc);
	}

	public void setPixelPos(int pos) {
		// Centres the knob on the mouse: with x 100, width 224 and a 24-wide knob, mouse 212 gives
		// (212 - 112) / 200 = 0.5.
		pos -= getRect().getX() + slider.getPreferredWidth() / 2;
		setPos((double) pos / (getRect().getWidth() - slider
			.getPreferredWidth()));

	}

	public void setPos(double pos) {
		// Clamped to 0..1; the change callback fires on every call, even when the value is
		// unchanged.
		this.pos = Math.max(0, Math.min(pos, 1));
		if (changeFunc != null) {
			changeFunc.accept(this.pos);
		}
	}

	public double getPos() {
		return pos;
	}

	@Override
	protected int preferredWidth() {
		return layout.getPreferredWidth();
	}

	@Override
	protected int preferredHeight() {
		return layout.getPreferredHeight();
	}

	@Override
	protected void draw(int x, int y, int width, int height) {
		// The knob's left edge travels over width minus knob width, so pos 1 leaves it flush
		// right.
		layout.setPlace(slider, (int) ((width - slider.getPreferredWidth()) * pos), 0);
		layout.setRect(x, y, width, height);
		layout.callDraw();
	}

	@Override
	public void frame(GameMode mode) {
		if (mode.getKeyState(OperationEvent.KeyCode.MOUSE_LEFT)) {
			setPixelPos(mode.getMouseX());
		} else {
			mode.setActiveComponent(null);
		}
	}

	public void setChangeFunc(Consumer<Double> changeFunc) {
		this.changeFunc = changeFunc;
	}

	public void setCloseFunc(Runnable closeFunc) {
		this.closeFunc = closeFunc;
	}

	@Override
	public void deactivate() {
		if (closeFunc != null) {
			closeFunc.run();
		}
	}
}
