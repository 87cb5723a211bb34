/*
 * Packs many images into one square texture. add wraps each image in a one-pixel border and
 * returns an empty TexturePlace. pack later draws every image and fills each place with where the
 * unpadded pixels landed. Places read before pack, or for images that did not fit, stay at -1.
 */
package net.talbenix.glui.system.utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

public class TexturePacker {

	private static final int PADDING = 1;

	private final int size;

	public static class TexturePlace {
		/**
		 * A value of -1 marks "not placed yet"; pack uses x < 0 both to pick candidates and to
		 * detect failures.
		 */
		private int x = -1;
		private int y = -1;
		private int w = -1;
		private int h = -1;

		private TexturePlace() {
		}

		public int getLeftTopX() {
			return this.x;
		}

		public int getLeftTopY() {
			return this.y;
		}

		public int getWidth() {
			return this.w;
		}

		public int getHeight() {
			return this.h;
		}
	}

	private final Map<BufferedImage, TexturePlace> map = new HashMap<>();

	public TexturePacker(final int size) {
		this.size = size;
	}

	public TexturePlace add(final BufferedImage img) {
		final TexturePlace place = new TexturePlace();
		final BufferedImage eImg = new BufferedImage(img.getWidth() + PADDING * 2, img.getHeight() + PADDING * 2,
				BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g = (Graphics2D) eImg.getGraphics();
		g.drawImage(img, PADDING, PADDING, null);

		// Columns are copied over every row first, then rows over every column, so the border
		// corners receive the image's corner pixels. As a result, a sample just outside the image
		// repeats its edge.
		for (int i = 0; i < eImg.getHeight(); i++) {
			for (int j = 0; j < PADDING; j++) {
				eImg.setRGB(j, i, eImg.getRGB(PADDING, i));
				eImg.setRGB(eImg.getWidth() - 1 - j, i, eImg.getRGB(eImg.getWidth() - 1 - PADDING, i));
			}
		}
		for (int i = 0; i < eImg.getWidth(); i++) {
			for (int j = 0; j < PADDING; j++) {
				eImg.setRGB(i, j, eImg.getRGB(i, PADDING));
				eImg.setRGB(i, eImg.getHeight() - 1 - j, eImg.getRGB(i, eImg.getHeight() - 1 - PADDING));
			}
		}
		// The map is keyed by the padded copy, so adding the same image twice packs it twice.
		this.map.put(eImg, place);
		return place;
	}

	public BufferedImage pack() {
		final BufferedImage tex = new BufferedImage(this.size, this.size, BufferedImage.TYPE_INT_ARGB);

		final Graphics2D g = (Graphics2D) tex.getGraphics();
		g.setBackground(new Color(1.0f, 1.0f, 1.0f, 0.0f));
		g.clearRect(0, 0, this.size, this.size);

		// Fills the whole square, starting from its top-left corner.
		this.pack(g, 0, 0, this.size, this.size);

		// Images that did not fit are only reported; their places keep -1.
		if (this.map.entrySet().stream().anyMatch(e -> e.getValue().x < 0)) {
			System.err.println("Failed to pack some image(s)");
		}
		return tex;
	}

	private void pack(final Graphics2D g, final int x, final int y, final int width, final int height) {
		// Picks the tallest unplaced image that fits, with width breaking ties; the combined key
		// assumes widths below 100000.
		final Map.Entry<BufferedImage, TexturePlace> max = this.map.entrySet().stream()
				.filter(e -> e.getValue().x < 0)
				.filter(e -> e.getKey().getWidth() <= width && e.getKey().getHeight() <= height)
				.max((a, b) -> Integer.compare(
						a.getKey().getHeight() * 100000 + a.getKey().getWidth(),
						b.getKey().getHeight() * 100000 + b.getKey().getWidth()))
				.orElse(null);
		if (max == null) {
			return;
		}

		final BufferedImage img = max.getKey();
		g.drawImage(img, x, y, null);
		final TexturePlace place = max.getValue();
		// Stored coordinates skip the border: an image padded to 102x62 placed at (0,0) reports
		// (1,1) with size 100x60.
		place.x = x + PADDING;
		place.y = y + PADDING;
		place.w = img.getWidth() - PADDING * 2;
		place.h = img.getHeight() - PADDING * 2;

		// The strip to the right is bounded by the padded image height. The area below spans the full width.
		this.pack(g, x + img.getWidth(), y, width - img.getWidth(), img.getHeight());
		// For a 102x62 image in a 256x256 region, the right strip is 154x62 at (102,0), and this
		// call covers 256x194 at (0,62).
		this.pack(g, x, y + img.getHeight(), width, height - img.getHeight());
	}
}
