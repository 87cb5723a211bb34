/*
 * Draws a rectangle of a texture region, clipped to the display's clip rectangle, optionally
 * tinted and tiled. draw clips the requested area and works out texture coordinates for just the
 * visible part. It caches the resulting plane shape until the clipped size or offset changes or
 * setColor discards it.
 */
package net.talbenix.glui.ui;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.model.TextureInfo;
import net.talbenix.glui.model.model.PlaneShape;
import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Rect;

public class Image extends Component {

	/**
	 * Clipped size and offset of the cached shape; -1 forces the first draw to build one.
	 */
	private int width = -1;

	private int height = -1;

	private int offsetX = -1;

	private int offsetY = -1;

	private PlaneShape shape;

	private final int tex;

	private final float texX;

	private final float texY;

	private final float texW;

	private final float texH;

	/**
	 * With the default of Short.MAX_VALUE, width / unitWidth is 0 for ordinary sizes, so Math.max
	 * picks 1 and the texture is stretched once instead of repeated.
	 */
	private int unitWidth = Short.MAX_VALUE;

	private int unitHeight = Short.MAX_VALUE;

	private int color = 0xffffffff;

	public Image(DisplayInfo display, int tex, float texX, float texY,
			float texW, float texH) {
		super(display);
		this.tex = tex;
		this.texX = texX;
		this.texY = texY;
		this.texW = texW;
		this.texH = texH;
	}

	public Image(DisplayInfo display, TextureInfo tex) {
		this(display, tex.getTex(), tex.getX(), tex.getY(), tex.getWidth(), tex
				.getHeight());
	}

	public void setRepeatUnit(int unitWidth, int unitHeight) {
		this.unitWidth = unitWidth;
		this.unitHeight = unitHeight;
	}

	public void setColor(int color) {
		this.color = color;
		shape = null;
	}

	@Override
	protected int preferredWidth() {
		return 0;
	}

	@Override
	protected int preferredHeight() {
		return 0;
	}

	@Override
	public void setAttribute(String name, String value) {
		switch (name) {
		case "color":
			setColor(parseColor(value));
			return;
		}
		super.setAttribute(name, value);
	}

	@Override
	protected void draw(int x, int y, int width, int height) {
		if (width > 0 && height > 0) {
			Rect rect = getDisplay().getClipRect().clip(
					new Rect(x, y, width, height));
			// How far clipping cut into the left and top; a 100-wide image at x 0 whose clipped
			// rect starts at x 20 gives offsetX 20.
			int offsetX = rect.getX() - x;
			int offsetY = rect.getY() - y;
			if (shape == null || this.width != rect.getWidth()
					|| this.height != rect.getHeight()
					|| this.offsetX != offsetX || this.offsetY != offsetY) {
				this.width = rect.getWidth();
				this.height = rect.getHeight();
				this.offsetX = offsetX;
				this.offsetY = offsetY;
				// Repeat count is width / unitWidth, at least 1. With width 100 and unit 30 the
				// texture spans 3 units. The product is kept as a float.
				float texW = this.texW * Math
						.max(width / unitWidth, 1);
				float texH = this.texH * Math.max(height
						/ unitHeight, 1);
				// The texture window is scaled by the visible fraction of the unclipped size: for
				// width 100, offsetX 20 and clipped width 60, u starts at texX + texW * 0.2 and
				// spans texW * 0.6.
				shape = new PlaneShape(rect.getWidth(), rect.getHeight(), texX
						+ texW * this.offsetX / width, texY + texH
						* offsetY / height, texW * this.width
						/ width, texH * this.height / height);
				shape.setOpaque(false);
				shape.setColor(color);
				shape.setTexture(tex);
			}
			// Position is updated on every draw even when the shape is reused; the y coordinate is
			// passed negated.
			shape.moveToP(new MutVector().set(rect.getX() + 0.01,
					-(rect.getY() + 0.01), 0));
			((UIDisplay) getDisplay()).draw(shape);
		}
	}
}
