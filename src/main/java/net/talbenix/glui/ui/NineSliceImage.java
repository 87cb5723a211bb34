/*
 * Splits a texture region into a three-by-three grid of images so that the corners keep a fixed
 * size while the edges and centre stretch. The region is divided into eighths: corner rows and
 * columns take three eighths and the middle ones take two. An alignment layout pins the corners
 * and sizes each edge and the centre to the space between its neighbours.
 */
package net.talbenix.glui.ui;

import net.talbenix.glui.model.TextureInfo;
import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.layout.AlignmentLayout;

public class NineSliceImage extends Component {

	private final AlignmentLayout layout;

	private final Image[][] images;

	public NineSliceImage(DisplayInfo display, TextureInfo tex, int cornerWidth,
			int color) {
		this(display, tex, cornerWidth);
		setColor(color);
	}

	public NineSliceImage(DisplayInfo display, TextureInfo tex, int cornerWidth) {
		super(display);
		layout = new AlignmentLayout(display);
		// Integer division: a 64-wide region gives uw 8, so columns start at 0, 24 and 40 with
		// widths 24, 16 and 24; a 66-wide one still gives uw 8 and leaves its last two pixels
		// unused.
		int uw = tex.getWidth() / 8;
		int uh = tex.getHeight() / 8;
		images = new Image[][] {
				{
						new Image(display, tex.getTex(), tex.getX() + uw * 0,
								tex.getY() + uh * 0, uw * 3, uh * 3),
						new Image(display, tex.getTex(), tex.getX() + uw * 3,
								tex.getY() + uh * 0, uw * 2, uh * 3),
						new Image(display, tex.getTex(), tex.getX() + uw * 5,
								tex.getY() + uh * 0, uw * 3, uh * 3) },
				{
						new Image(display, tex.getTex(), tex.getX() + uw * 0,
								tex.getY() + uh * 3, uw * 3, uh * 2),
						new Image(display, tex.getTex(), tex.getX() + uw * 3,
								tex.getY() + uh * 3, uw * 2, uh * 2),
						new Image(display, tex.getTex(), tex.getX() + uw * 5,
								tex.getY() + uh * 3, uw * 3, uh * 2) },
				{
						new Image(display, tex.getTex(), tex.getX() + uw * 0,
								tex.getY() + uh * 5, uw * 3, uh * 3),
						new Image(display, tex.getTex(), tex.getX() + uw * 3,
								tex.getY() + uh * 5, uw * 2, uh * 3),
						new Image(display, tex.getTex(), tex.getX() + uw * 5,
								tex.getY() + uh * 5, uw * 3, uh * 3) } };
		layout.add(images[0][0]);
		layout.add(images[0][2]);
		layout.add(images[2][0]);
		layout.add(images[2][2]);
		layout.add(images[0][1]);
		layout.add(images[2][1]);
		layout.add(images[1][0]);
		layout.add(images[1][2]);
		layout.add(images[1][1]);
		// The top and bottom rows get the fixed cornerWidth height, and the middle row fills the
		// space between them in each column.
		for (int x = 0; x < 3; x++) {
			images[0][x].setHeight(cornerWidth);
			layout.setVerticalAlign(images[0][x], AlignmentLayout.VERTICAL_TOP);
			layout.setVerticalAlign(images[1][x], AlignmentLayout
					.verticalBetween(images[0][x], images[2][x]));
			images[2][x].setHeight(cornerWidth);
			layout.setVerticalAlign(images[2][x],
					AlignmentLayout.VERTICAL_BOTTOM);
		}
		// The same rule applies horizontally, so each corner image ends up cornerWidth square.
		for (int y = 0; y < 3; y++) {
			images[y][0].setWidth(cornerWidth);
			layout.setHorizontalAlign(images[y][0],
					AlignmentLayout.HORIZONTAL_LEFT);
			layout.setHorizontalAlign(images[y][1], AlignmentLayout
					.horizontalBetween(images[y][0], images[y][2]));
			images[y][2].setWidth(cornerWidth);
			layout.setHorizontalAlign(images[y][2],
					AlignmentLayout.HORIZONTAL_RIGHT);
		}
	}

	/**
	 * Applies the tint to all nine images, each of which then rebuilds its shape on its next draw.
	 */
	public void setColor(int color) {
		for (int x = 0; x < 3; x++) {
			for (int y = 0; y < 3; y++) {
				images[y][x].setColor(color);
			}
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
