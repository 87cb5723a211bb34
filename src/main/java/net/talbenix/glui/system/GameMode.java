/*
 * Base class for one screen of a game: Game drives it through callOnFrame, putDrawData, onUIClick
 * and event hooks, and subclasses implement onFrame and override the callbacks. It owns a model
 * group and a UI display whose root layout gets clicks, scrolling and hover tracking, and it
 * queues dialogs so one shows at a time.
 */
package net.talbenix.glui.system;

import java.util.LinkedList;
import java.util.Queue;
import java.util.function.Function;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.display.DualDrawData;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.system.utils.FPSKeeper;
import net.talbenix.glui.ui.InteractiveComponent;
import net.talbenix.glui.ui.UIDisplay;
import net.talbenix.ui.core.Component;

public abstract class GameMode extends GameAdapter {
	protected final ModelGroup mainModel = new ModelGroup();
	protected final UIDisplay uiDisplay;
	/**
	 * Holds the previous frame's isInMenu, copied after onFrame.
	 */
	private boolean isInMenu;
	private boolean isInMenuOld;
	private Component hoverComponent;
	private InteractiveComponent activeComponent = null;
	private final FPSKeeper fpsKeeper;
	private final Queue<DialogBuilder> dialogQueue = new LinkedList<>();
	
	protected GameMode(Game game, int fpsTarget) {
		super(game);
		fpsKeeper = new FPSKeeper(fpsTarget);
		uiDisplay = new UIDisplay(game);
	}
	
	protected abstract void onFrame();
	
	public double getFps() {
		return fpsKeeper.getFps();
	}
	
	protected void onClose() {}
	
	protected void onMouseAction(int button, OperationEvent.Action action, int x, int y) {}
	
	protected void onMouseMove(float x, float y) {}
	
	protected void onMouseScroll(double size) {}

	protected void onSizeChanged(int width, int height) {
		synchronized (uiDisplay) {
			// A zero or negative size, such as a minimized window, is clamped to 1x1; the model is
			// then shifted so UI coordinates start at the top-left, e.g. 800x600 moves it to
			// (-400, 300, 0).
			if (width > 0 && height > 0) {
				uiDisplay.setSize(width, height);
			} else {
				uiDisplay.setSize(1, 1);
			}
			uiDisplay.getModel().moveToP(new MutVector().set(
					-uiDisplay.getWidth() / 2, uiDisplay.getHeight() / 2, 0
				));
		}
	}
	
	protected void addUI(Component c) {
		uiDisplay.getRootLayout().add(c);
	}
	
	protected void addUI(int i, Component c) {
		uiDisplay.getRootLayout().add(i, c);
	}
	
	protected void removeUI(Component c) {
		uiDisplay.getRootLayout().remove(c);
	}
	
	public void showDialog(DialogBuilder dialog) {
		dialogQueue.add(dialog);
		// Only the head of the queue is on screen; a dialog added behind others waits until
		// pollDialog reaches it.
		if (dialogQueue.size() == 1) dialog.show(this);
	}
	
	void pollDialog() {
		// Called by the closing dialog, which is the current head.
		dialogQueue.poll();
		if (dialogQueue.size() > 0) dialogQueue.peek().show(this);
	}
	
	protected void setMode(Function<Game, GameMode> next) {
		getGame().setMode(next);
	}
	
	public final boolean getKeyDownIgnoreMenu(OperationEvent.KeyCode key) {
		return super.getKeyDown(key);
	}
	
	public final boolean getKeyStateIgnoreMenu(OperationEvent.KeyCode key) {
		return super.getKeyState(key);
	}
	
	@Override
	public final boolean getKeyDown(OperationEvent.KeyCode key) {
		// Keys read as released while a menu is open and for the rest of the frame in which it
		// closes, because isInMenuOld stays true until callOnFrame updates it.
		if (isInMenu()) return false;
		if (super.getKeyDown(key)) return true;
		return false;
	}
	
	@Override
	public final boolean getKeyState(OperationEvent.KeyCode key) {
		if (isInMenu()) return false;
		if (super.getKeyState(key)) return true;
		return false;
	}
	
	public final void setActiveComponent(InteractiveComponent active) {
		// The old component is deactivated before the new one activates; passing the same
		// component runs both again, and null just clears it.
		if (activeComponent != null) activeComponent.deactivate();
		activeComponent = active;
		if (activeComponent != null) activeComponent.activate();
	}

	protected final boolean isInMenu() {
		if (isInMenu || isInMenuOld) return true;
		return false;
	}
	
	protected void setInMenu(boolean model) {
		isInMenu = model;
	}
	
	final void callOnFrame() {
		if (activeComponent != null) activeComponent.frame(this);
		// The UI lock is also taken by onSizeChanged, so a resize cannot run between drawing and
		// the hover check.
		synchronized (uiDisplay) {
			uiDisplay.draw();
			changeCursor(getMouseX(), getMouseY());
		}
		onFrame();
		isInMenuOld = isInMenu;
		getGame().getAudioSystem().update();
		fpsKeeper.keep();
	}
	
	private void changeCursor(int x, int y) {
		final Component nextHoverComponent = uiDisplay.getRootLayout().getClickableComponentByPosition(x, y);
		if (nextHoverComponent != hoverComponent) {
			if (hoverComponent != null) hoverComponent.onHoverExit();
			hoverComponent = nextHoverComponent;
			if (hoverComponent != null) hoverComponent.onHoverEnter();
		}
		// Cursor 1 is used while a clickable component lies under the pointer, otherwise 0.
		getGame().setCursor(uiDisplay.getRootLayout().getClickedComponent(x, y) != null ? 1 : 0);
	}
	
	final void putDrawData(DualDrawData mainData, DualDrawData uiData) {
		mainModel.putDrawData(mainData);
		uiDisplay.getModel().putDrawData(uiData);
	}

	final void callOnMouseScroll(double size) {
		// This is the menu-aware getKeyState, so inside a menu shift is ignored and scrolling
		// stays vertical; each scroll unit becomes 64, e.g. 0.5 gives 32.
		if (getKeyState(OperationEvent.KeyCode.KEY_LEFT_SHIFT) || getKeyState(OperationEvent.KeyCode.KEY_RIGHT_SHIFT)) {
			uiDisplay.getRootLayout().scroll((int) (size * 64), 0, getMouseX(), getMouseY());
		} else {
			uiDisplay.getRootLayout().scroll(0, (int) (size * 64), getMouseX(), getMouseY());
		}
		onMouseScroll(size);
	}
	
	final void onUIClick(int button, OperationEvent.Action action, int x, int y) {
		// Buttons 0 to 4 map to the layout's button 1 to 5 handlers; any other button number or
		// action is ignored.
		if (action == OperationEvent.Action.PRESS) {
			switch (button) {
			case 0:
				uiDisplay.getRootLayout().onButton1Pressed(x, y);
				break;
			case 1:
				uiDisplay.getRootLayout().onButton2Pressed(x, y);
				break;
			case 2:
				uiDisplay.getRootLayout().onButton3Pressed(x, y);
				break;
			case 3:
				uiDisplay.getRootLayout().onButton4Pressed(x, y);
				break;
			case 4:
				uiDisplay.getRootLayout().onButton5Pressed(x, y);
				break;
			}
		} else if (action == OperationEvent.Action.RELEASE) {
			switch (button) {
			case 0:
				uiDisplay.getRootLayout().onButton1Released(x, y);
				break;
			case 1:
				uiDisplay.getRootLayout().onButton2Released(x, y);
				break;
			case 2:
				uiDisplay.getRootLayout().onButton3Released(x, y);
				break;
			case 3:
				uiDisplay.getRootLayout().onButton4Released(x, y);
				break;
			case 4:
				uiDisplay.getRootLayout().onButton5Released(x, y);
				break;
			}
		}
	}

}
