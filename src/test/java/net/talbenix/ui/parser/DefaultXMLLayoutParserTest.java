/*
 * Parses a nested layout and checks both the tree that getComponentByName searches and that
 * parent- attributes position children inside their parent; a second test covers each way
 * parseOrElse falls back.
 */
package net.talbenix.ui.parser;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.layout.AlignmentLayout;
import net.talbenix.ui.layout.FrameLayout;
import net.talbenix.ui.layout.GridLayout;
import net.talbenix.ui.layout.ScrollLayout;
import net.talbenix.ui.layout.VerticalLinearLayout;

class DefaultXMLLayoutParserTest {
	static final DisplayInfo DISPLAY = new DisplayInfo() {
		public int getWidth() { return 800; }
		public int getHeight() { return 600; }
		public double getScale() { return 1; }
	};

	@Test
	void buildsTheTreeThatGetComponentByNameSearches() throws Exception {
		// The frame asks its parent for the left edge and full height; the list asks to sit right
		// of the element named left.
		Component root = new DefaultXMLLayoutParser().parse(DISPLAY,
				"<AlignmentLayout name=\"root\">"
				+ "<FrameLayout name=\"left\" width=\"100\" parent-align-horizontal=\"left\" parent-align-vertical=\"fill\"/>"
				+ "<VerticalLinearLayout name=\"list\" child-margin=\"4\" parent-to-right-of=\"left\" parent-align-vertical=\"fill\">"
				+ "<ScrollLayout name=\"scroll\"><GridLayout name=\"grid\"/></ScrollLayout>"
				+ "</VerticalLinearLayout></AlignmentLayout>");
		assertInstanceOf(AlignmentLayout.class, root);
		assertInstanceOf(FrameLayout.class, root.getComponentByName("left"));
		assertInstanceOf(VerticalLinearLayout.class, root.getComponentByName("list"));
		assertInstanceOf(ScrollLayout.class, root.getComponentByName("scroll"));
		assertInstanceOf(GridLayout.class, root.getComponentByName("grid"));
		// An unknown name yields null rather than throwing.
		assertNull(root.getComponentByName("nothing"));

		// parent-* attributes reach the parent: the list is placed right of the 100-pixel frame
		root.setRect(0, 0, 800, 600);
		assertEquals(100, root.getComponentByName("left").getRect().getWidth());
		// The frame is 100 wide at x 0, so the list placed right of it starts at x 100.
		assertEquals(100, root.getComponentByName("list").getRect().getX());
	}

	@Test
	void parseOrElseFallsBackOnABrokenOrMissingFile() {
		FrameLayout fallback = new FrameLayout(DISPLAY);
		DefaultXMLLayoutParser parser = new DefaultXMLLayoutParser();
		// Truncated XML fails inside the SAX parser; the exact fallback instance must come back.
		assertSame(fallback, parser.parseOrElse(DISPLAY,
				new ByteArrayInputStream("<FrameLayout><Frame".getBytes(StandardCharsets.UTF_8)), () -> fallback));
		// An unregistered tag throws in startElement.
		assertSame(fallback, parser.parseOrElse(DISPLAY,
				new ByteArrayInputStream("<NoSuchLayout/>".getBytes(StandardCharsets.UTF_8)), () -> fallback));
		// A null stream throws before any parsing starts.
		assertSame(fallback, parser.parseOrElse(DISPLAY, null, () -> fallback));
	}
}
