/*
 * Holds shared UI constants; the private constructor blocks instantiation.
 */
package net.talbenix.glui.ui;

public class UIConstant {

	public static final int UI_FONT_SIZE = 30;

	private UIConstant() { }
}
