/*
 * Builds the UI texture atlas. It copies a source texture into the top-left of a SIZE by SIZE
 * image and renders each character of a bundled list into the space beside and below it. Each
 * glyph's cell is recorded in a static map that getInfo reads, and that map stays empty until load
 * has run.
 */
package net.talbenix.glui.system.utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.talbenix.glui.model.TextureInfo;
import net.talbenix.glui.ui.FontInfo;

public class TextureLoader {

	public static final int SIZE = 8192;
	private static final int FONT_SIZE = 50;

	/**
	 * Built from (SIZE-2, SIZE-2), the centre of the 3x3 white block that make paints into the
	 * bottom-right corner.
	 */
	public static final TextureInfo PLAIN_INFO = new TextureInfo(1, SIZE - 2, SIZE - 2, 1, 1);

	private final int texSize;

	/**
	 * Shared by all instances; each load overwrites the entries for the same characters.
	 */
	private static final Map<Character, FontInfo> MAP = new HashMap<>();

	public static BufferedImage load(final BufferedImage tex, final String fontName) {
		return new TextureLoader(tex.getWidth()).make(tex, fontName);
	}

	public TextureLoader(final int texSize) {
		this.texSize = texSize;
	}

	private BufferedImage make(final BufferedImage tex, final String fontName) {
		final BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);

		final Graphics2D g = (Graphics2D) image.getGraphics();
		g.setBackground(new Color(1.0f, 1.0f, 1.0f, 0.0f));
		g.clearRect(0, 0, SIZE, SIZE);
		g.drawImage(tex, 0, 0, null);

		final Font font;
		if (fontName == null) {
			// The bundled font is resized in writeFont; if it fails to load, the process ends.
			try (InputStream in = this.getClass().getResourceAsStream("/glui/IBMPlexSansJP-SemiBold.ttf")) {
				font = Font.createFont(Font.TRUETYPE_FONT, in);
			} catch (FontFormatException | IOException e) {
				e.printStackTrace();
				System.exit(1);
				return null;
			}
		} else {
			font = new Font(fontName, Font.PLAIN, FONT_SIZE);
		}

		this.writeFont(g, font);

		// Painted after the glyphs, so it always covers whatever was drawn in that corner.
		g.setColor(Color.WHITE);
		g.fillRect(SIZE - 3, SIZE - 3, 3, 3);
		return image;
	}

	private void writeFont(final Graphics2D g, final Font font) {
		g.setColor(Color.decode("#fafafa"));
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		// Shrinks from FONT_SIZE until one line fits a FONT_SIZE-pixel row.
		for (int size = FONT_SIZE; size > 0; size--) {
			g.setFont(font.deriveFont(size + 0.0f));
			if (g.getFontMetrics().getHeight() <= FONT_SIZE) {
				break;
			}
		}

		int x = this.texSize;
		int y = 0;

		final String s = FileUtils.loadFromStream(this.getClass().getResourceAsStream("/glui/jis90.txt"))
				.replaceAll("\n", "");
		for (final char c : s.toCharArray()) {
			// This leaves a one-pixel gap before each glyph. Rows whose top is above texSize start
			// right of the source image, later rows at 0. For example, with texSize 1024, a glyph
			// 30 wide at x 8181 wraps to y 51, x 1024.
			x++;
			final int w = g.getFontMetrics().stringWidth("" + c);
			if (x + w > SIZE) {
				y += FONT_SIZE + 1;
				x = y < this.texSize ? this.texSize : 0;
			}
			MAP.put(c, new FontInfo(x, y, w, FONT_SIZE));
			// Placing the baseline at y plus ascent puts the glyph's top at the cell's top.
			g.drawString("" + c, x, y + g.getFontMetrics().getAscent());

			x += w;
		}

		// The tab entry is derived from the space cell, so the list must contain a space.
		MAP.put('\t', FontInfo.tabInfo(MAP.get(' ')));
	}

	public static FontInfo getInfo(final char c) {
		// Unknown characters fall back to the U+FFFD cell.
		return MAP.getOrDefault(c, MAP.get('\uFFFD'));
	}
}
