/*
 * Sets margins and padding for all sides, overrides the left of each, and checks the outer and
 * content rectangles of a 100 by 50 area.
 */
package net.talbenix.ui.core;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class LayoutableTest {
	@Test
	void marginsAndPaddingShrinkEachSideOnItsOwn() {
		Layoutable l = new Layoutable() {
			protected int preferredWidth() { return 0; }
			protected int preferredHeight() { return 0; }
		};
		l.setMargin(5);
		l.setMarginLeft(10);
		l.setPadding(2);
		l.setPaddingLeft(4);
		l.setRect(0, 0, 100, 50);
		Rect r = l.getRect();
		// Margin left 10, others 5: x 10, y 5, width 100 − 10 − 5 = 85, height 50 − 5 − 5 = 40.
		assertArrayEquals(new int[] { 10, 5, 85, 40 }, new int[] { r.getX(), r.getY(), r.getWidth(), r.getHeight() });
		Rect c = l.getContentRect();
		// Padding left 4, others 2, inside that: x 14, y 7, width 85 − 4 − 2 = 79, height 40 − 2 −
		// 2 = 36.
		assertArrayEquals(new int[] { 14, 7, 79, 36 }, new int[] { c.getX(), c.getY(), c.getWidth(), c.getHeight() });
	}
}
