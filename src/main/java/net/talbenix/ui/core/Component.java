/*
 * Base of the UI tree. It holds size limits, margins, padding, visibility, an optional background
 * component and click handlers, and turns them into layout sizes and drawing calls. A parent calls
 * setRect with its slot, which removes the margins. callDraw then culls against the display clip
 * rect, draws the background over that rect and calls the subclass draw with the area inside the
 * padding. getPreferredWidth and getPreferredHeight wrap the subclass sizes with the min and max
 * clamps plus margins and padding. Button events go to the component under the pointer only if it
 * has a ClickListener.
 */
package net.talbenix.ui.core;

import org.xml.sax.Attributes;

public abstract class Component {

	private String name;
	private final DisplayInfo display;

	private int minWidth = 0, minHeight = 0;
	/**
	 * The large default (16777216) means the max clamp has no effect until a limit is set.
	 */
	private int maxWidth = 0x01000000, maxHeight = 0x01000000;
	private Rect rect = new Rect(0, 0, 0, 0);

	private int marginLeft, marginRight, marginTop, marginBottom;
	/**
	 * Package-private rather than private, so other classes in this package can read the padding
	 * directly.
	 */
	int paddingLeft, paddingRight, paddingTop, paddingBottom;
	private boolean visible = true;

	/**
	 * forceDraw skips the clip-rect culling in callDraw. setClipRect makes callDraw narrow the
	 * display clip to this rect while drawing, then restore the old one.
	 */
	private boolean forceDraw = false;
	private boolean setClipRect = false;

	/**
	 * Drawn before this component, over the rect after margins but before padding, so any padding
	 * leaves it visible as a frame.
	 */
	Component background;
	private ClickListener clickListener;

	protected Component(DisplayInfo display) {
		this.display = display;
	}

	protected void setBackground(Component bg) {
		background = bg;
	}

	/**
	 * Being clickable only means having a non-null listener: true installs an empty ClickListener
	 * and false drops any existing one.
	 */
	@Deprecated
	public void setClickable(boolean clickable) {
		clickListener = clickable ? new ClickListener() : null;
	}

	public boolean isClickable() {
		if (clickListener != null)
			return true;
		return false;
	}

	public void setClickListener(ClickListener listener) {
		clickListener = listener;
	}

	public ClickListener getClickListener() {
		return clickListener;
	}

	protected final DisplayInfo getDisplay() {
		return display;
	}

	protected abstract int preferredWidth();

	protected abstract int preferredHeight();

	protected int preferredWidth(int maxWidth, int maxHeight) {
		return preferredWidth();
	}

	protected int preferredHeight(int maxWidth, int maxHeight) {
		return preferredHeight();
	}

	/**
	 * The base version matches only itself, and a component whose name is null never matches.
	 */
	public Component getComponentByName(String name) {
		if (this.name != null && this.name.equals(name))
			return this;
		return null;
	}

	public String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public boolean isInDrawingRect(int x, int y) {
		if (visible && rect.contain(x, y))
			return true;
		return false;
	}

	public Component getClickableComponentByPosition(int x, int y) {
		if (isInDrawingRect(x, y))
			return this;
		return null;
	}

	public Component getVisibleComponentByPosition(int x, int y) {
		if (isInDrawingRect(x, y))
			return this;
		return null;
	}

	/**
	 * If the hit component has no ClickListener, the result is null.
	 */
	public final Component getClickedComponent(int x, int y) {
		Component c = getClickableComponentByPosition(x, y);
		return (c != null && c.isClickable()) ? c : null;
	}

	public boolean scroll(int scrollX, int scrollY, int mouseX, int mouseY) { return false; }

	public final int getPreferredWidth() {
		return getPreferredWidth(maxWidth, maxHeight);
	}

	public final int getPreferredHeight() {
		return getPreferredHeight(maxWidth, maxHeight);
	}

	/**
	 * Example: margins of 5 and padding of 2 on each side give remainW 14. With a caller limit of
	 * 100 and the default maxWidth, the subclass is offered 86; if it asks for 120, the clamps
	 * keep 120 and the result is 134. The caller's limit only shapes the value offered to the
	 * subclass; the clamp uses this component's own min and max.
	 */
	public final int getPreferredWidth(int maxWidth, int maxHeight) {
		int remainW = marginLeft + marginRight + paddingLeft + paddingRight;
		int remainH = marginTop + marginBottom + paddingTop + paddingBottom;
		return Math.min(Math.max(
				preferredWidth(Math.min(maxWidth - remainW, this.maxWidth), Math.min(maxHeight - remainH, this.maxHeight)),
				minWidth), this.maxWidth) + remainW;
	}

	public final int getPreferredHeight(int maxWidth, int maxHeight) {
		int remainW = marginLeft + marginRight + paddingLeft + paddingRight;
		int remainH = marginTop + marginBottom + paddingTop + paddingBottom;
		return Math.min(Math.max(
				preferredHeight(Math.min(maxWidth - remainW, this.maxWidth), Math.min(maxHeight - remainH, this.maxHeight)),
				minHeight), this.maxHeight) + remainH;
	}

	/**
	 * Setting min and max to the same value pins the pre-margin preferred width to exactly that
	 * value, whatever the subclass returns.
	 */
	public void setWidth(int width) {
		setMinWidth(width);
		setMaxWidth(width);
	}

	public void setHeight(int height) {
		setMinHeight(height);
		setMaxHeight(height);
	}

	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}

	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	public int getMinWidth() {
		return minWidth;
	}

	public int getMinHeight() {
		return minHeight;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public final void setMargin(int margin) {
		marginLeft = margin;
		marginRight = margin;
		marginTop = margin;
		marginBottom = margin;
	}

	public final void setPadding(int padding) {
		paddingLeft = padding;
		paddingRight = padding;
		paddingTop = padding;
		paddingBottom = padding;
	}

	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
	}

	public void setMarginRight(int marginRight) {
		this.marginRight = marginRight;
	}

	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
	}

	public void setMarginBottom(int marginBottom) {
		this.marginBottom = marginBottom;
	}

	public void setPaddingLeft(int paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	public void setPaddingRight(int paddingRight) {
		this.paddingRight = paddingRight;
	}

	public void setPaddingTop(int paddingTop) {
		this.paddingTop = paddingTop;
	}

	public void setPaddingBottom(int paddingBottom) {
		this.paddingBottom = paddingBottom;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setForceDraw(boolean forceDraw) {
		setForceDraw(forceDraw, forceDraw);
	}

	public void setForceDraw(boolean forceDraw, boolean setClipRect) {
		this.forceDraw = forceDraw;
		this.setClipRect = setClipRect;
	}

	/**
	 * Attributes whose names start with "parent-" are skipped here, and setAttribute also ignores
	 * names starting with "parent/".
	 */
	public final void setArrtibutes(Attributes attr) {
		for (int i = 0; i < attr.getLength(); i++) {
			if (!attr.getQName(i).startsWith("parent-"))
				setAttribute(attr.getQName(i), attr.getValue(i));
		}
	}

	/**
	 * An unknown name only prints a message to stderr, while a non-numeric value for a size
	 * attribute throws NumberFormatException from Integer.parseInt.
	 */
	public void setAttribute(final String name, final String value) {
		if (name.startsWith("parent/"))
			return;
		switch (name) {
		case "name":
			setName(value);
			return;
		case "visible":
			setVisible(Boolean.parseBoolean(value));
			return;

		case "width":
			setWidth(Integer.parseInt(value));
			return;
		case "height":
			setHeight(Integer.parseInt(value));
			return;
		case "min-width":
			setMinWidth(Integer.parseInt(value));
			return;
		case "min-height":
			setMinHeight(Integer.parseInt(value));
			return;
		case "max-width":
			setMaxWidth(Integer.parseInt(value));
			return;
		case "max-height":
			setMaxHeight(Integer.parseInt(value));
			return;

		case "padding":
			setPadding(Integer.parseInt(value));
			return;
		case "padding-left":
			setPaddingLeft(Integer.parseInt(value));
			return;
		case "padding-right":
			setPaddingRight(Integer.parseInt(value));
			return;
		case "padding-top":
			setPaddingTop(Integer.parseInt(value));
			return;
		case "padding-bottom":
			setPaddingBottom(Integer.parseInt(value));
			return;

		case "margin":
			setMargin(Integer.parseInt(value));
			return;
		case "margin-left":
			setMarginLeft(Integer.parseInt(value));
			return;
		case "margin-right":
			setMarginRight(Integer.parseInt(value));
			return;
		case "margin-top":
			setMarginTop(Integer.parseInt(value));
			return;
		case "margin-bottom":
			setMarginBottom(Integer.parseInt(value));
			return;
		}
		System.err.println(String.format("%s has no attribute \"%s\"", getClass().getSimpleName(), name));
	}

	/**
	 * Example: setRect(0, 0, 100, 50) with margins left 5, right 5, top 2 and bottom 3 stores the
	 * rect (5, 2, 90, 45); nothing is clamped.
	 */
	public void setRect(int x, int y, int width, int height) {
		rect = new Rect(x + marginLeft, y + marginTop, width - (marginLeft + marginRight),
				height - (marginTop + marginBottom));
	}

	public final Rect getRect() {
		return rect;
	}

	/**
	 * Order: cull, push the clip, draw the background, draw this component, then restore the clip.
	 * The background gets this rect again on every call, so its own margins shrink inside it.
	 */
	public final void callDraw() {
		if (visible && (forceDraw || display.getClipRect().crossing(rect))) {
			Rect tmp = null;
			if (setClipRect) {
				tmp = display.getClipRect();
				display.setClipRect(rect);
			}
			if (background != null) {
				background.setRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
				background.callDraw();
			}
			// Continuing the setRect example with padding 4, draw receives (9, 6, 82, 37).
			draw(rect.getX() + paddingLeft, rect.getY() + paddingTop,
					rect.getWidth() - (paddingLeft + paddingRight),
					rect.getHeight() - (paddingTop + paddingBottom));
			if (setClipRect)
				display.setClipRect(tmp);
		}
	}

	protected abstract void draw(int x, int y, int width, int height);

	public void onHoverEnter() { }

	public void onHoverExit() { }

	/**
	 * Each button event is routed through getClickedComponent, so only the hit component's
	 * listener runs.
	 */
	public final void onButton1Pressed(int x, int y) {
		Component c = getClickedComponent(x, y);
		if (c != null)
			c.getClickListener().onButton1Pressed(x, y);
	}

	public final void onButton1Released(int x, int y) {
		Component c = getClickedComponent(x, y);
		if (c != null)
			c.getClickListener().onButton1Released(x, y);
	}

	public final void onButton2Pressed(int x, int y) {
		Component c = getClickedComponent(x, y);
		if (c != null)
			c.getClickListener().onButton2Pressed(x, y);
	}

	public final void onButton2Released(int x, int y) {
		Component c = getClickedComponent(x, y);
		if (c != null)
			c.getClickListener().onButton2Released(x, y);
	}

	public final void onButton3Pressed(int x, int y) {
		Component c = getClickedComponent(x, y);
		if ( c != null)
			c.getClickListener().onButton3Pressed(x, y);
	}

	public final void onButton3Released(int x, int y) {
		Component c = getClickedComponent(x, y);
		if (c != null)
			c.getClickListener().onButton3Released(x, y);
	}

	public final void onButton4Pressed(int x, int y) {
		Component c = getClickedComponent(x, y);
		if (c != null)
			c.getClickListener().onButton4Pressed(x, y);
	}

	public final void onButton4Released(int x, int y) {
		Component c = getClickedComponent(x, y);
		if (c != null)
			c.getClickListener().onButton4Released(x, y);
	}

	public final void onButton5Pressed(int x, int y) {
		Component c = getClickedComponent(x, y);
		if (c != null)
			c.getClickListener().onButton5Pressed(x, y);
	}

	public final void onButton5Released(int x, int y) {
		Component c = getClickedComponent(x, y);
		if (c != null)
			c.getClickListener().onButton5Released(x, y);
	}

	/**
	 * "#RRGGBB" is shifted left 8 bits with alpha ff, so "#336699" gives 0x336699ff. Eight digits
	 * are parsed in two pieces because Integer.parseInt rejects hex values above 7fffffff, such as
	 * "ffffffff".
	 */
	public static int parseColor(String value) {
		if (value.startsWith("#")) {
			value = value.substring(1);
			if (value.length() == 6) {
				return Integer.parseInt(value, 16) << 8 | 0xff;
			} else if (value.length() == 8) {
				return Integer.parseInt(value.substring(0, 6), 16) << 8 |
						Integer.parseInt(value.substring(6), 16);
			}
		}
		// The exception is thrown and caught here only so a stack trace is printed; the caller
		// gets the 0xff00ffff fallback instead of an exception.
		try {
			throw new IllegalArgumentException("unknown color : " + value);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return 0xff00ffff;
	}
}
