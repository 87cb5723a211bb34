/*
 * Parses a mission whose title holds an entity reference and expects the title to come out whole.
 */
package net.talbenix.craftalos.mission;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;

class MissionXMLHandlerTest {
	@Test
	void textWithAnEntityLoadsWhole() throws Exception {
		// A SAX parser may deliver the text around &amp; in several characters calls, so the
		// handler must join the pieces into Bolts & nuts.
		String xml = "<missions><mission id=\"a\" x=\"0\" y=\"0\"><title>Bolts &amp; nuts</title>"
				+ "<map><model>res/map/hill.obj</model></map></mission></missions>";
		MissionXMLHandler handler = new MissionXMLHandler();
		SAXParserFactory.newInstance().newSAXParser()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
		assertEquals("Bolts & nuts", handler.getMissions().get(0).getTitle());
	}
}
