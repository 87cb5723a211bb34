/*
 * Gives game modes access to the game through forwarding methods, exposing package-private Game
 * operations such as camera, texture and pointer control to subclasses in other packages.
 */
package net.talbenix.glui.system;

import java.awt.image.BufferedImage;

import net.talbenix.glui.amount.Vector;

public abstract class GameAdapter {
	private final Game game;
	
	protected GameAdapter(Game game) {
		this.game = game;
	}
	
	public final Game getGame() {
		return game;
	}
	
	protected final void showPointer(boolean b) {
		getGame().showPointer(b);
	}
	
	protected void setTexture(int handle, BufferedImage image, boolean smooth) {
		getGame().setTexture(handle, image, smooth);
	}
	
	protected void setDrawDistance(float min, float max) {
		getGame().setDrawDistance(min, max);
	}
	
	protected final void setCamera(Vector p, Vector v, Vector frontV) {
		getGame().setCamera(p, v, frontV);
	}
	
	public final int getWidth() {
		return getGame().getWidth();
	}
	
	public final int getHeight() {
		return getGame().getHeight();
	}
	
	public final int getMouseX() {
		return getGame().getMouseX();
	}
	
	public final int getMouseY() {
		return getGame().getMouseY();
	}
	
	/**
	 * Reads the snapshot copied at the start of the current frame, not live events; left
	 * overridable so GameMode can suppress input while a menu is open.
	 */
	public boolean getKeyState(OperationEvent.KeyCode key) {
		return getGame().getKeyState().getKeyState(key);
	}
	
	public boolean getKeyDown(OperationEvent.KeyCode key) {
		return getGame().getKeyState().getKeyDown(key);
	}
	
	public final Integer pollChar() {
		return getGame().pollChar();
	}
	
	public final byte[] getImage() {
		return getGame().getImage();
	}
	
}
