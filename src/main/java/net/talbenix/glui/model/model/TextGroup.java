package net.talbenix.glui.model.model;

import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.ModelGroup;

/**
 * Line of text. Each glyph has an aspect ratio of 2/3.
 */
public class TextGroup extends ModelGroup {
	private static final long serialVersionUID = 2255033960546665639L;

	/**
	 * transient, so it is not written when serialized.
	 */
	private final transient int width;

	/**
	 * @param size Glyph size
	 */
	public TextGroup(String str, float size) {
		this(str, size, 0);
	}

	/**
	 * @param height Glyph size
	 */
	public TextGroup(String str, float height, int color) {
		// Truncated to int: height 10 with 2 characters gives 13.33, stored as 13. An empty string
		// gives 0 and adds no glyphs.
		this.width = (int) (height * TextShape.ASPECT * str.length());
		for(int i = 0; i < str.length(); i++) {
			TextShape ts = new TextShape(str.charAt(i), height, color);
			// Glyph i starts i glyph widths along X.
			ts.moveP(Vector.X_AXIS, height * TextShape.ASPECT * i);
			addModels(ts);
		}
	}

	public int getWidth() {
		return width;
	}
}
