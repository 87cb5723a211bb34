/*
 * Holds the per-window game state and drives one frame at a time. Input callbacks record keys,
 * characters and mouse events. frame applies a pending mode switch, snapshots key state, runs the
 * current mode, drains queued mouse events, then hands draw data to the display. The input
 * callbacks, frame, sizeChanged and the public setMode are synchronized on the game, so those
 * calls never overlap. Package-private accessors back the GameAdapter methods that modes use.
 */
package net.talbenix.glui.system;

import java.awt.image.BufferedImage;
import java.util.LinkedList;
import java.util.Queue;
import java.util.function.Function;

import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.display_lwjgl.GLGameDisplay;
import net.talbenix.glui.sound.AudioSystem;
import net.talbenix.glui.system.utils.KeyStateManager;

public final class Game {
	private final GluiConfig config;
	private final Queue<Runnable> eventQueue = new LinkedList<>();
	private final Queue<Integer> charQueue = new LinkedList<>();
	private Function<Game, GameMode> nextMode = null;
	private final GLGameDisplay display;
	private int width;
	private int height;
	private final OperationEvent.KeyState keyState = new OperationEvent.KeyState();
	private final KeyStateManager keyStateManager = new KeyStateManager();
	private boolean mouseInit = false;
	private float mouseX = -1;
	private float mouseY = -1;
	private boolean showPointer = true;
	private final AudioSystem audioSystem;
	
	/**
	 * Placeholder mode, so size and input callbacks that arrive before the first switch have a
	 * target.
	 */
	private GameMode mode = new GameMode(this, 60) {
		@Override
		protected void onFrame() {}
	};
	
	public Game(GluiConfig config, GLGameDisplay display, AudioSystem audioSystem) {
		this.config = config;
		this.display = display;
		this.audioSystem = audioSystem;
	}
	
	public RenderOptions getRenderOptions() {
		return new RenderOptions(display);
	}
	
	public GluiConfig getConfig() {
		return config;
	}
	
	public AudioSystem getAudioSystem() {
		return audioSystem;
	}
	
	/**
	 * Only records the request; frame applies it at the start of the next frame, and the last
	 * request made before then wins.
	 */
	public synchronized void setMode(Function<Game, GameMode> next) {
		nextMode = next;
	}
	
	private void setMode() {
		if (mode != null) {
			mode.onClose();
			mode = null;
		}
		// Clears keys held in the old mode so they do not read as pressed in the new one; the new
		// mode then receives the current size at once.
		keyState.reset();
		mode = nextMode.apply(this);
		mode.onSizeChanged(width, height);
		nextMode = null;
	}
	
	public synchronized void frame() {
		if (nextMode != null) setMode();
		keyStateManager.set(keyState);
		mode.callOnFrame();
		// Queued mouse actions run after the mode's onFrame, on the thread that calls frame.
		while (!eventQueue.isEmpty()) {
			eventQueue.poll().run();
		}
		// Characters not polled during this frame are dropped.
		if (!charQueue.isEmpty()) charQueue.clear();
		display.resetDrawData();
		mode.putDrawData(display.getMainDrawData(), display.getUIDrawData());
	}
	
	public byte[] getImage() {
		return display.getImage();
	}
	
	void setCamera(Vector p, Vector v, Vector frontV) {
		display.setMainCamera(p, v, frontV);
	}
	
	KeyStateManager getKeyState() {
		return keyStateManager;
	}
	
	Integer pollChar() {
		if (charQueue.isEmpty()) return null;
		return charQueue.poll();
	}
	
	void showPointer(boolean b) {
		showPointer = b;
		display.showPointer(b);
	}
	
	void setCursor(int i) {
		display.setCursor(i);
	}
	
	void setTexture(int handle, BufferedImage image, boolean smooth) {
		display.setTexture(handle, image, smooth);
	}
	
	public void setTextureUnitSize(int sampler, int size) {
		display.setTextureUnitSize(sampler, size);
	}
	
	void setDrawDistance(float min, float max) {
		display.setDrawDistance(min, max);
	}
	
	public synchronized void sizeChanged(int width, int height) {
		this.width = width;
		this.height = height;
		mode.onSizeChanged(width, height);
	}
	
	int getWidth() {
		return width;
	}
	
	int getHeight() {
		return height;
	}
	
	public synchronized void keyEvent(boolean pressed, int keyCode) {
		keyState.setKey(keyCode, pressed);
	}
	
	public synchronized void charEvent(int unicode) {
		charQueue.add(unicode);
	}
	
	public synchronized void mouseMove(float x, float y) {
		
		// The first event only records the position; later ones report the change, e.g. (100,50)
		// then (110,45) gives onMouseMove(10,-5).
		if (mouseInit) {
			mode.onMouseMove(x - mouseX, y - mouseY);
		} else {
			mouseInit = true;
		}
		
		mouseX = x;
		mouseY = y;
	}
	
	int getMouseX() {
		return (int) mouseX;
	}
	
	int getMouseY() {
		return (int) mouseY;
	}
	
	public synchronized void mouseScroll(double y) {
		mode.callOnMouseScroll(y);
	}
	
	public synchronized void mouseAction(final int button, final OperationEvent.Action action, final int x, final int y) {
		// Button presses are stored in the same key state as keyboard keys.
		keyState.setKey(button, action == OperationEvent.Action.PRESS);
		eventQueue.add(() -> {
			// UI clicks are delivered only while the pointer is shown; the mode's own handler
			// always gets the action.
			if (showPointer) mode.onUIClick(button, action, x, y);
			mode.onMouseAction(button, action, x, y);
		});
	}
	
}
