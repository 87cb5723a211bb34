/*
 * Abstract surface that components draw against: subclasses supply the size and scale. The shared
 * clip rect, which starts at 0, 0 with Short.MAX_VALUE width and height, is what
 * Component.callDraw culls against and may replace for a while.
 */
package net.talbenix.ui.core;

public abstract class DisplayInfo {

	private Rect clipRect = new Rect(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract double getScale();

	public Rect getClipRect() {
		return clipRect;
	}

	public void setClipRect(final Rect clipRect) {
		this.clipRect = clipRect;
	}
}
