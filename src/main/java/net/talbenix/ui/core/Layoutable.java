/*
 * Keeps a box model for a layout element: an outline rectangle, a rectangle inset from it by the
 * margins, and a content rectangle inset from that by the padding. Subclasses give a natural
 * content size, and the public preferred-size getters clamp it to the min/max bounds and add the
 * margin and padding totals. Margins and padding only shape the rectangles when setRect next runs,
 * so they must be set before it is called.
 */
package net.talbenix.ui.core;

public abstract class Layoutable {

  /**
   * All three start as empty rectangles until setRect is first called.
   */
  private Rect outlineRect = new Rect(0, 0, 0, 0);
  private Rect rect = new Rect(0, 0, 0, 0);
  private Rect contentRect = new Rect(0, 0, 0, 0);
  /**
   * These bounds apply to the content size, without margins or padding.
   */
  private int minWidth = 0;
  private int minHeight = 0;
  private int maxWidth = 16777216;
  private int maxHeight = 16777216;
  private int marginLeft;
  private int marginRight;
  private int marginTop;
  private int marginBottom;
  private int paddingLeft;
  private int paddingRight;
  private int paddingTop;
  private int paddingBottom;

  /**
   * Each call rebuilds all three rectangles from the current margins and padding, passing them
   * negated to createExpandedRect.
   */
  public void setRect(int x, int y, int width, int height) {
    this.outlineRect = new Rect(x, y, width, height);
    rect
        = this
        .outlineRect
        .createExpandedRect(
            -marginLeft,
            -marginRight,
            -marginTop,
            -marginBottom);
    contentRect
        = rect
        .createExpandedRect(
            -paddingLeft,
            -paddingRight,
            -paddingTop,
            -paddingBottom);
  }

  public final Rect getOutlineRect() { return outlineRect; }
  public final Rect getRect() { return rect; }
  public final Rect getContentRect() { return contentRect; }

  /**
   * Natural content size, used when a subclass ignores the available space.
   */
  protected abstract int preferredWidth();

  protected abstract int preferredHeight();

  /**
   * Override point for sizes that depend on the space offered; by default the limits are ignored.
   */
  protected int preferredWidth(int maxWidth, int maxHeight) {
    return preferredWidth();
  }

  protected int preferredHeight(int maxWidth, int maxHeight) {
    return preferredHeight();
  }

  /**
   * Uses this element's own max bounds as the available space.
   */
  public final int getPreferredWidth() {
    return getPreferredWidth(maxWidth, maxHeight);
  }

  public final int getPreferredHeight() {
    return getPreferredHeight(maxWidth, maxHeight);
  }

  /**
   * Example: margins 2 and padding 3 on each side give remainW 10; with maxWidth 100 and a field
   * max of 50, the subclass is offered min(90, 50) = 50; a result of 20 with minWidth 30 becomes
   * 30, then 30 + 10 = 40.
   */
  public final int getPreferredWidth(int maxWidth, int maxHeight) {
    final int remainW = marginLeft + marginRight + paddingLeft + paddingRight;
    final int remainH = marginTop + marginBottom + paddingTop + paddingBottom;

    // The parameter is reused to hold the subclass result.
    maxWidth = preferredWidth(
        Math.min(maxWidth - remainW, this.maxWidth),
        Math.min(maxHeight - remainH, this.maxHeight));

    // The min bound is applied first, so if minWidth exceeds maxWidth, the max wins.
    return Math.min(Math.max(maxWidth, minWidth), this.maxWidth) + remainW;
  }

  /**
   * Mirrors getPreferredWidth, clamping on the vertical bounds instead.
   */
  public final int getPreferredHeight(int maxWidth, int maxHeight) {
    final int remainW = marginLeft + marginRight + paddingLeft + paddingRight;
    final int remainH = marginTop + marginBottom + paddingTop + paddingBottom;

    maxHeight = preferredHeight(
        Math.min(maxWidth - remainW, this.maxWidth),
        Math.min(maxHeight - remainH, this.maxHeight));

    return Math.min(Math.max(maxHeight, minHeight), this.maxHeight) + remainH;
  }

  /**
   * Setting both bounds to one value makes the clamp return exactly that content size.
   */
  public void setWidth(int width) {
    this.setMinWidth(width);
    this.setMaxWidth(width);
  }

  public void setHeight(int height) {
    this.setMinHeight(height);
    this.setMaxHeight(height);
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

  public int getMinWidth() { return minWidth; }
  public int getMinHeight() { return minHeight; }
  public int getMaxWidth() { return maxWidth; }
  public int getMaxHeight() { return maxHeight; }

  /**
   * Sets all four sides; a later per-side setter overrides just that side.
   */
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
  public void setMarginLeft(int marginLeft) { this.marginLeft = marginLeft; }
  public void setMarginRight(int marginRight) { this.marginRight = marginRight; }
  public void setMarginTop(int marginTop) { this.marginTop = marginTop; }
  public void setMarginBottom(int marginBottom) { this.marginBottom = marginBottom; }
  public void setPaddingLeft(int paddingLeft) { this.paddingLeft = paddingLeft; }
  public void setPaddingRight(int paddingRight) { this.paddingRight = paddingRight; }
  public void setPaddingTop(int paddingTop) { this.paddingTop = paddingTop; }
  public void setPaddingBottom(int paddingBottom) { this.paddingBottom = paddingBottom; }

  /**
   * Maps attribute names to setters; a value that is not an integer makes Integer.parseInt throw
   * NumberFormatException.
   */
  public void setAttribute(String name, String value) {
    switch (name) {
      case "width": setWidth(Integer.parseInt(value)); return;
      case "height": setHeight(Integer.parseInt(value)); return;
      case "min-width": setMinWidth(Integer.parseInt(value)); return;
      case "min-height": setMinHeight(Integer.parseInt(value)); return;
      case "max-width": setMaxWidth(Integer.parseInt(value)); return;
      case "max-height": setMaxHeight(Integer.parseInt(value)); return;
      case "margin": setMargin(Integer.parseInt(value)); return;
      case "padding": setPadding(Integer.parseInt(value)); return;
      case "margin-left": setMarginLeft(Integer.parseInt(value)); return;
      case "margin-right": setMarginRight(Integer.parseInt(value)); return;
      case "margin-top": setMarginTop(Integer.parseInt(value)); return;
      case "margin-bottom": setMarginBottom(Integer.parseInt(value)); return;
      case "padding-left": setPaddingLeft(Integer.parseInt(value)); return;
      case "padding-right": setPaddingRight(Integer.parseInt(value)); return;
      case "padding-top": setPaddingTop(Integer.parseInt(value)); return;
      case "padding-bottom": setPaddingBottom(Integer.parseInt(value)); return;
    }
    // Unknown names are reported on standard error and otherwise ignored.
    System.err.println(String.format("%s has no attribute \"%s\"", this.getClass().getSimpleName(), name));
  }
}
