/*
 * Component with zero preferred size that draws nothing itself, so its size comes only from min
 * and max, margins and padding, while a background still draws.
 */
package net.talbenix.ui.core;

public class EmptyComponent extends Component {

	public EmptyComponent(DisplayInfo display) {
		super(display);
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
		// do nothing
	}

}
