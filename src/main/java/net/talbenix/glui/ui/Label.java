/*
 * Shows text as a grid of one component per character, placed inside the grid by a left, right or
 * centre layout, with an optional outlined background and a one-pixel cursor bar. Text, colour and
 * font size changes all rebuild the character components through updateText. draw positions the
 * layout, then places the cursor at the right edge of the character before cursorIndex, or at the
 * grid's left edge for index 0; a negative index hides it.
 */
package net.talbenix.glui.ui;

import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;
import net.talbenix.ui.core.Rect;
import net.talbenix.ui.layout.CenterLayout;
import net.talbenix.ui.layout.GravityLeftLayout;
import net.talbenix.ui.layout.GravityRightLayout;
import net.talbenix.ui.layout.GridLayout;

public class Label extends Component {

	public enum Corner {

		NONE,

		TRIANGLE,
	}

	public enum Align {

		LEFT,

		RIGHT,

		CENTER;
	}

	private int color = 0xffffffff;

	private int background = 0;

	private int strokeColor = UIColor.DARK_GRAY.code();

	private String text = "-";

	private Layout layout;

	private final GridLayout chars;

	private int fontSize;

	private int cursorIndex = -1;

	private final Component cursor;

	private Corner corner = Corner.NONE;

	public Label(DisplayInfo display) {
		this(display, 30);
	}

	public Label(DisplayInfo display, int fontSize) {
		this(display, fontSize, "");
	}

	public Label(DisplayInfo display, int fontSize, String text) {
		super(display);
		chars = new GridLayout(display);
		setAlign(Align.LEFT);
		this.fontSize = fontSize;
		// The grid is at least one scaled line tall, even when the text is empty.
		chars.setMinHeight((int) (fontSize * getDisplay().getScale()));
		// Created after fontSize is assigned, because the cursor bar's margins are derived from
		// it.
		cursor = new Cursor(display);
		// text starts as "-" and setText ignores an equal value, so for a requested "-" the text
		// is first cleared to force the character grid to be built.
		if (text.equals(this.text)) {
			setText("");
		}
		setText(text);
		setPadding(fontSize / 8);
	}

	public void setCorner(Corner corner, int paddingRight) {
		this.corner = corner;
		// A triangle corner adds a quarter of the font size to the right padding: font size 30 and
		// paddingRight 4 give (int) 11.5 = 11. The background shape picks up the corner only on
		// the next setBackground.
		setPaddingRight((int) (corner == Corner.NONE ? paddingRight
				: (paddingRight + fontSize * 0.25)));
	}

	public void clearBackground() {
		super.setBackground(null);
	}

	/**
	 * @deprecated Use {@link #setBackground(int)}
	 */
	@Deprecated
	public void setBackground(UIColor color) {
		setBackground(color.code());
	}

	public void setBackground(int color) {
		if (color == background) {
			return;
		}
		background = color;
		// A colour whose lowest byte is zero removes the background instead of drawing one.
		if ((color & 0xff) == 0) {
			super.setBackground(null);
		} else {
			if (corner == Corner.NONE) {
				setBackground(new Background(getDisplay(), color, strokeColor, 1));
			} else {
				setBackground(new TriangleBackground(getDisplay(), color, 0.25,
					strokeColor, 1));
			}
		}
	}

	/** The colour of the background's outline; a background already set is rebuilt with it. */
	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		// background is zeroed first so that setBackground's equal-value shortcut does not skip
		// the rebuild.
		int color = background;
		background = 0;
		setBackground(color);
	}

	public void setAlign(Align align) {
		// Each call wraps the same chars grid in a fresh layout; a null align leaves the current
		// one in place.
		if (align == Align.LEFT) {
			layout = new GravityLeftLayout(getDisplay(), chars);
		}
		if (align == Align.RIGHT) {
			layout = new GravityRightLayout(getDisplay(), chars);
		}
		if (align == Align.CENTER) {
			layout = new CenterLayout(getDisplay(), chars);
		}
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		if (!this.text.equals(text)) {
			this.text = text;
			updateText();
		}
	}

	private void updateText() {
		chars.clear();
		// Exactly one child is added per char, line breaks included, so child indices match text
		// indices for the cursor code.
		for (char c : text.toCharArray()) {
			if (c == '\n') {
				chars.add(chars.getLineSeparator());
			} else {
				chars.add(new CharComponent(getDisplay(), fontSize, color, c));
			}
		}
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
		chars.setMinHeight((int) (fontSize * getDisplay().getScale()));
		updateText();
	}

	public void setColor(int color) {
		if (this.color != color) {
			this.color = color;
			updateText();
		}
	}

	public void setHorizontalMargin(int margin) {
		chars.setHorizontalMargin(margin);
	}

	public void setVerticalMargin(int margin) {
		chars.setVerticalMargin(margin);
	}

	@Override
	public void setAttribute(String name, String value) {
		switch (name) {
		case "font-size":
			setFontSize(Integer.parseInt(value));
			return;
		case "align":
			setAlign(Align.valueOf(value.toUpperCase()));
			return;
		case "text":
			setText(value);
			return;
		case "color":
			setColor(parseColor(value));
			return;
		case "background-color":
			setBackground(parseColor(value));
			return;
		case "text-horizontal-margin":
			setHorizontalMargin(Integer.parseInt(value));
			return;
		case "text-vertical-margin":
			setVerticalMargin(Integer.parseInt(value));
			return;
		}
		super.setAttribute(name, value);
	}

	@Override
	protected int preferredWidth() {
		return layout.getPreferredWidth() + 1;
	}

	@Override
	protected int preferredHeight() {
		return layout.getPreferredHeight();
	}

	@Override
	protected int preferredWidth(int maxWidth, int maxHeight) {
		return layout.getPreferredWidth(maxWidth, maxHeight) + 1;
	}

	@Override
	protected int preferredHeight(int maxWidth, int maxHeight) {
		return layout.getPreferredHeight(maxWidth, maxHeight);
	}

	@Override
	protected void draw(int x, int y, int width, int height) {
		layout.setRect(x, y, width, height);
		layout.callDraw();
		if (cursorIndex == 0) {
			Rect prev = chars.getRect();
			cursor.setRect(prev.getX(), prev.getY(), 1, prev.getHeight());
			cursor.callDraw();
		} else if (cursorIndex > 0) {
			// Expects cursorIndex to be at most the number of characters.
			Rect prev = chars.getChildren().get(cursorIndex - 1).getRect();
			cursor.setRect(prev.getX() + prev.getWidth(), prev.getY(), 1, prev
					.getHeight());
			cursor.callDraw();
		}
	}

	public void setCursor(int i) {
		cursorIndex = i;
	}

	/**
	 * Returns the first index whose character's horizontal midpoint is at or right of x, or the
	 * text length if there is none; with characters spanning 0-10 and 10-20, x 12 gives 1.
	 */
	public int getCursorPos(int x) {
		int i = 0;
		while (i < text.length()) {
			if (chars.getChildren().get(i).getRect().getX() + chars.getChildren()
					.get(i).getRect().getWidth() / 2 >= x) {
				break;
			}
			i++;
		}
		return i;
	}

	private class Cursor extends Component {

		/**
		 * A white bar inset top and bottom by an eighth of the scaled font size; its look comes
		 * only from this background, since draw adds nothing.
		 */
		protected Cursor(DisplayInfo display) {
			super(display);
			Background bg = new Background(display, UIColor.WHITE, UIColor.NONE, 0);
			bg.setMarginTop((int) (fontSize * getDisplay().getScale() / 8));
			bg.setMarginBottom((int) (fontSize * getDisplay().getScale() / 8));
			setBackground(bg);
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
		protected void draw(int x, int y, int width, int height) {
		}
	}
}
