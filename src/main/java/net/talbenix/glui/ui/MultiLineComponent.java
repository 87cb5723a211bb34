/*
 * Draws straight segments as angled-line children placed at absolute positions inside the
 * component; clear removes every segment.
 */
package net.talbenix.glui.ui;

import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.layout.AbsoluteLayout;

public class MultiLineComponent extends Component {

	private final AbsoluteLayout layout;

	private final int defaultColor;

	public MultiLineComponent(DisplayInfo display, int defaultColor) {
		super(display);
		layout = new AbsoluteLayout(display);
		this.defaultColor = defaultColor;
	}

	public void clear() {
		layout.clear();
	}

	public void addLine(double ax, double ay, double bx, double by) {
		addLine(ax, ay, bx, by, defaultColor);
	}

	public void addLine(double ax, double ay, double bx, double by, int color) {
		// Endpoints are swapped so that a is the upper one, and leftTop then says whether the line
		// falls to the right. For example, (10,40)-(50,0) becomes (50,0)-(10,40): height 40, width
		// 40, leftTop false, placed at (10,0).
		if (ay > by) {
			addLine(bx, by, ax, ay, color);
			return;
		}
		AngledLine line = new AngledLine(getDisplay(), color);
		layout.add(line);
		// Coordinates are truncated to ints.
		line.setHeight((int) (by - ay));
		if (ax < bx) {
			line.setWidth((int) (bx - ax));
			line.setLeftTop(true);
			layout.setPlace(line, (int) ax, (int) ay);
		} else {
			line.setWidth((int) (ax - bx));
			line.setLeftTop(false);
			layout.setPlace(line, (int) bx, (int) ay);
		}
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
		layout.setRect(x, y, width, height);
		layout.callDraw();
	}
}
