package net.talbenix.glui.model;

/**
 * A rectangle in pixels on one texture unit of the atlas.
 */
public final class TextureInfo {
	private final int tex;
	private final int x;
	private final int y;
	private final int width;
	private final int height;

	public TextureInfo(int tex, int x, int y, int width, int height) {
		this.tex = tex;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getTex() {
		return tex;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * A part of this rectangle on the same unit, given in 0..1 coordinates of this rectangle (as an
	 * OBJ file's texture coordinates).
	 */
	public TextureInfo subInfo(double u, double v, double du, double dv) {
		return new TextureInfo(tex, x + (int) Math.round(u * width), y + (int) Math.round(v * height),
				(int) Math.round(du * width), (int) Math.round(dv * height));
	}
}
