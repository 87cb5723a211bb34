/*
 * Named colours packed as 0xRRGGBBAA ints, with the low byte as alpha (0xff opaque, 0x88 partly
 * transparent). code() returns the packed value that components take as an int colour.
 */
package net.talbenix.glui.ui;

public enum UIColor {

	WHITE(0xffffffff),
	DARK_GRAY(0x424242ff),
	DARK_RED(0xe13c56ff),
	DARK_GREEN(0x78aa04ff),
	DARK_BLUE(0x4a7dcfff),
	DARK_PURPLE(0x7b4397ff),
	DARK_ORANGE(0xe16d3cff),
	DARK_YELLOW(0xe0ae04ff),

	BLUE(0x4c97ffff),
	YELLOW(0xffbf00ff),
	BRIGHT_YELLOW(0xffab19ff),
	GREEN_BLUE(0x5cb1d6ff),
	GREEN(0x59c059ff),
	ORANGE(0xff8c1aff),

	RED_ORANGE(0xff661aff),
	PINK(0xff6680ff),
	LIGHT_PINK(0xffa0b0ff),
	LIGHT_BLUE(0x6caeffff),

	GRAY(0xc0c0c0ff),
	ASH(0xeeeeeeff),

	ALMOST_BLACK(0x333333ff),
	TRANSPARENT_BLACK(0x00000088),

	/**
	 * Same value that Component.parseColor returns for a colour string it cannot read.
	 */
	NONE(0xff00ffff);

	private final int code;

	private UIColor(int code) {
		this.code = code;
	}

	public int code() {
		return code;
	}
}
