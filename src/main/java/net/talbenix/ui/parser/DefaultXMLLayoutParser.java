/*
 * Builds a component tree from XML in one SAX pass. The constructor fills a tag-to-handler map
 * with the built-in layouts, and addHandler may add or replace tags before any parse. Each parse
 * call hands the stream to a fresh TreeBuilder, whose stack mirrors the open elements:
 * startElement builds the component, attaches it to the component on top of the stack, then pushes
 * it, and endElement pops it. parseOrElse wraps parse so that any failure yields a component from
 * the caller instead.
 */
package net.talbenix.ui.parser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;
import net.talbenix.ui.layout.AbsoluteLayout;
import net.talbenix.ui.layout.AlignmentLayout;
import net.talbenix.ui.layout.CenterLayout;
import net.talbenix.ui.layout.FrameLayout;
import net.talbenix.ui.layout.GravityBottomLayout;
import net.talbenix.ui.layout.GravityLeftLayout;
import net.talbenix.ui.layout.GravityRightLayout;
import net.talbenix.ui.layout.GridLayout;
import net.talbenix.ui.layout.HorizontalLinearLayout;
import net.talbenix.ui.layout.ReplaceableFrame;
import net.talbenix.ui.layout.ScrollLayout;
import net.talbenix.ui.layout.TileLayout;
import net.talbenix.ui.layout.VerticalLinearLayout;

/**
 * Builds a component tree from XML. Each tag is the simple class name of a component, built by the
 * handler registered for it; its attributes go to the component, except those starting with
 * "parent-", which go to the parent layout's setChildAttribute once the child is added. A child
 * element is added to its parent, which must be a {@link Layout}. The root element is the result.
 */
public class DefaultXMLLayoutParser {
	/**
	 * Keyed by the element name exactly as written in the XML; a later put for the same tag
	 * replaces the earlier handler.
	 */
	private final Map<String, BiFunction<DisplayInfo, Attributes, Component>> handlers = new HashMap<>();

	/**
	 * Registers thirteen layout tags, each under its class's simple name.
	 */
	public DefaultXMLLayoutParser() {
		addLayout("AbsoluteLayout", AbsoluteLayout::new);
		addLayout("AlignmentLayout", AlignmentLayout::new);
		addLayout("CenterLayout", CenterLayout::new);
		addLayout("FrameLayout", FrameLayout::new);
		addLayout("GravityBottomLayout", GravityBottomLayout::new);
		addLayout("GravityLeftLayout", GravityLeftLayout::new);
		addLayout("GravityRightLayout", GravityRightLayout::new);
		addLayout("GridLayout", GridLayout::new);
		addLayout("HorizontalLinearLayout", HorizontalLinearLayout::new);
		addLayout("ReplaceableFrame", ReplaceableFrame::new);
		addLayout("ScrollLayout", ScrollLayout::new);
		addLayout("TileLayout", TileLayout::new);
		addLayout("VerticalLinearLayout", VerticalLinearLayout::new);
	}

	/**
	 * Adapts a constructor that takes only the display into a handler that also hands the new
	 * component its element's attribute list.
	 */
	private void addLayout(String tag, Function<DisplayInfo, Component> constructor) {
		addHandler(tag, (display, attr) -> {
			Component c = constructor.apply(display);
			// Runs before the component has a parent, so it sees only the attributes of its own
			// element.
			c.setArrtibutes(attr);
			return c;
		});
	}

	/**
	 * Registering a tag that already exists overrides it, the built-in layouts included.
	 */
	public void addHandler(String tag, BiFunction<DisplayInfo, Attributes, Component> handler) {
		handlers.put(tag, handler);
	}

	/**
	 * The string is encoded as UTF-8 bytes; the stream overload then closes that stream.
	 */
	public Component parse(DisplayInfo display, String src) throws IOException, SAXException {
		return parse(display, new ByteArrayInputStream(src.getBytes(StandardCharsets.UTF_8)));
	}

	public Component parse(DisplayInfo display, InputStream in) throws IOException, SAXException {
		// A null stream, as getResourceAsStream returns for a missing resource, becomes an
		// IOException instead of reaching the SAX parser.
		if (in == null)
			throw new IOException("layout not found");
		// A new builder per call, so root and the stack never carry over from an earlier parse.
		TreeBuilder builder = new TreeBuilder(display);
		// try-with-resources on an existing variable closes the stream once parsing ends, whether
		// or not it throws.
		try (in) {
			SAXParserFactory.newInstance().newSAXParser().parse(in, builder);
		} catch (ParserConfigurationException e) {
			// Wrapped so that callers only ever see the two declared exception types.
			throw new SAXException(e);
		}
		// A successful parse has started the root element, and startElement either set root then
		// or threw, so root is set here.
		return builder.root;
	}

	/** Any failure is printed and the fallback's component is returned instead. */
	public Component parseOrElse(DisplayInfo display, InputStream in, Supplier<Component> fallback) {
		// Catches every Exception: null streams, malformed XML, unknown tags, non-layout parents
		// and runtime failures inside handlers.
		try {
			return parse(display, in);
		} catch (Exception e) {
			// The trace goes to standard error and nothing is rethrown.
			e.printStackTrace();
			return fallback.get();
		}
	}

	/**
	 * Non-static, so it reads the enclosing parser's handlers map.
	 */
	private class TreeBuilder extends DefaultHandler {
		private final DisplayInfo display;
		/**
		 * The head of the deque is the innermost open element; push and peek both work at the
		 * head.
		 */
		private final Deque<Component> stack = new ArrayDeque<>();
		private Component root;

		TreeBuilder(DisplayInfo display) {
			this.display = display;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {
			// qName is used because the default SAX factory is not namespace aware, so it holds
			// the tag exactly as written.
			BiFunction<DisplayInfo, Attributes, Component> handler = handlers.get(qName);
			if (handler == null)
				throw new SAXException("unknown tag <" + qName + ">");
			Component c = handler.apply(display, attr);
			// peek returns null on an empty deque, which marks this element as the document's
			// root.
			Component parent = stack.peek();
			if (parent == null) {
				root = c;
			} else if (parent instanceof Layout) {
				Layout layout = (Layout) parent;
				layout.add(c);
				// Runs after add so the layout already holds the child; names keep their prefix,
				// so parent-align-vertical is passed whole.
				for (int i = 0; i < attr.getLength(); i++)
					if (attr.getQName(i).startsWith("parent-"))
						layout.setChildAttribute(c, attr.getQName(i), attr.getValue(i));
			} else {
				// A component nested in a non-layout stops the whole parse; the component just
				// built is dropped.
				throw new SAXException("<" + qName + "> is inside <" + parent.getClass().getSimpleName()
						+ ">, which is not a layout");
			}
			// Pushed in every case, root included, so each endElement pops exactly the element it
			// closes.
			stack.push(c);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			// Parsing stops at the first exception in startElement, so every pop matches an
			// earlier push.
			stack.pop();
		}
	}
}
