/*
 * Fixed palette given as 0xRRGGBB, each entry precomputing an RGBA int with alpha in the low byte,
 * a half-brightness variant and a semi-transparent variant. dist returns the squared RGB distance
 * to an AWT Color.
 */
package net.talbenix.craftalos.game;

import java.awt.Color;

public enum ColorEnum {
	WHITE(0xffffff),
	BLACK(0x424242),
	RED(0xe13c56),
	GREEN(0x78aa04),
	BLUE(0x4a7dcf),
	PURPLE(0x7b4397),
	ORANGE(0xe16d3c),
	YELLOW(0xe0ae04),
	MAP_RED(0xd5aad6),
	MAP_GREEN(0xb8d390),
	MAP_BLUE(0xa3a2d6),
	MAP_LIGHT_BLUE(0xaeccd2),
	MAP_ORANGE(0xdac2b4),
	MAP_YELLOW(0xdedacb);
	
	private final int rgba, darkRgba, transparentRgba;
	private final Color color;
	
	/**
	 * 0xRRGGBB
	 */
	private ColorEnum(int rgb) {
		// Example: RED 0xe13c56 becomes 0xe13c56ff.
		this.rgba = (rgb << 8) | 0xff;
		color = new Color(rgb);
		// getRGB puts alpha in the top byte, which the shift discards; WHITE halves to 0x7f7f7f,
		// giving 0x7f7f7fff.
		this.darkRgba = new Color(color.getRed() / 2,
				color.getGreen() / 2,
				color.getBlue() / 2).getRGB() << 8 | 0xff;
		// Forces the alpha byte to 0x88 and keeps the color bytes.
		transparentRgba = rgba & 0xffffff88;
	}
	
	public int getRgba() {
		return rgba;
	}
	
	public int getDarkRgba() {
		return darkRgba;
	}
	
	public int getTransparentRgba() {
		return transparentRgba;
	}
	
	public double dist(Color c) {
		return dist(color.getRed() - c.getRed(),
		color.getGreen() - c.getGreen(),
		color.getBlue() - c.getBlue());
	}

	private static double dist(double r, double g, double b) {
		return r * r + g * g + b * b;
	}
}
