/*
 * Fills a component's area with a solid rectangle on the left and a PolygonShape on the right
 * whose width is the height times aspect. Each draw paints the left part through a Background and
 * hands the right part to the UIDisplay as a model. That model is cached between frames and
 * rebuilt only when its clipped size changes. The stroke constructors wrap this in a second
 * instance of the same class in the stroke colour, so the outer one shows around it as a border.
 */
package net.talbenix.glui.ui;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.model.Shape;
import net.talbenix.glui.model.model.PolygonShape;
import net.talbenix.glui.system.utils.TextureLoader;
import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Rect;

public class TriangleBackground extends Component {

	private int width = -1, height = -1;
	private Shape triangle;
	private final Background square;
	private final int color;
	private final double aspect;

	public TriangleBackground(DisplayInfo display, int color, double aspect) {
		super(display);
		this.color = color;
		this.aspect = aspect;
		square = new Background(display, color);
	}

	/**
	 * With a positive strokeWidth, the stroke-coloured copy becomes the background and fills the
	 * whole rect first, because Component.callDraw draws the background before draw. The padding
	 * then shrinks this instance's own area by strokeWidth on every side, leaving a frame of that
	 * width. A width of zero or less adds neither.
	 */
	public TriangleBackground(DisplayInfo display, int color, double aspect, int strokeColor, int strokeWidth) {
		this(display, color, aspect);
		if (strokeWidth > 0) {
			setPadding(strokeWidth);
			setBackground(new TriangleBackground(display, strokeColor, aspect));
		}
	}

	public TriangleBackground(DisplayInfo display, UIColor color, double aspect, UIColor strokeColor, int strokeWidth) {
		this(display, color.code(), aspect, strokeColor.code(), strokeWidth);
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
		// Example: with height 40 and aspect 0.5, width0 is 20, so for a width of 100 the left
		// rectangle spans 80 and the right part starts at x + 80 with width 20.
		int width0 = (int) (height * aspect);

		// Both parts are clipped to the current display clip rect, so the sizes and positions used
		// below cover only the visible area.
		Rect rectSquare = getDisplay().getClipRect()
				.clip(new Rect(x, y, width - width0, height));
		square.draw(rectSquare.getX(), rectSquare.getY(), rectSquare.getWidth(), rectSquare.getHeight());
		Rect rectTri = getDisplay().getClipRect()
				.clip(new Rect(x + width - width0, y, width0, height));

		// The shape is rebuilt only when the clipped size of the triangle part changes. The initial
		// -1 values force a build on the first draw.
		if (this.width != rectTri.getWidth() || this.height != rectTri.getHeight()) {
			this.width = rectTri.getWidth();
			this.height = rectTri.getHeight();
			triangle = new PolygonShape(rectTri.getWidth(), rectTri.getHeight(), TextureLoader.PLAIN_INFO);
			triangle.setOpaque(false);
			triangle.setColor(color);
		}
		// The model position takes the negated screen y, and the cast requires the display to be a
		// UIDisplay, whose draw(Model) only adds the model to its group for this frame.
		triangle.moveToP(new MutVector().set(rectTri.getX(), -rectTri.getY(), 0));
		((UIDisplay) getDisplay()).draw(triangle);
	}
}
