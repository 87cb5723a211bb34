/*
 * Builds a hint as a Label with the given text, almost-black text and stroke colours, and an ash
 * background.
 */
package net.talbenix.glui.system;

import net.talbenix.glui.ui.Label;
import net.talbenix.glui.ui.UIColor;
import net.talbenix.glui.ui.UIDisplay;
import net.talbenix.ui.core.Component;

public class HintBuilder {
	
	public static Component build(UIDisplay uiDisplay, String text) {
		Label label = new Label(uiDisplay, 24, text);
		label.setBackground(UIColor.ASH.code());
		label.setColor(UIColor.ALMOST_BLACK.code());
		label.setStrokeColor(UIColor.ALMOST_BLACK.code());
		return label;
	}
	
}
