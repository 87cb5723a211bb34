/*
 * SAX callback that turns the mission XML into Mission objects. A start tag chooses which builder
 * setter will receive the element's text, character data is buffered, and the end tag hands the
 * trimmed text to that setter. A closing mission tag builds the mission and appends it to the list
 * that MissionData reads after parsing.
 */
package net.talbenix.craftalos.mission;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class MissionXMLHandler extends DefaultHandler {
	private List<Mission> missions;
	private MissionBuilder missionBuilder;
	/**
	 * Target for the current element's text. While it is null, character data such as whitespace
	 * between tags is not buffered.
	 */
	private Consumer<String> charactersListener;
	private final StringBuilder text = new StringBuilder();
	MissionXMLHandler() {
		super();
	}
	
	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes attr) throws SAXException {
		switch(qName) {
		case "missions":
			missions = new ArrayList<>();
			break;
		case "mission":
			missionBuilder = new MissionBuilder();
			missionBuilder.setMissionID(attr.getValue("id"));
			missionBuilder.setPlace(attr.getValue("x"), attr.getValue("y"));
			break;
		case "title":
			charactersListener = str -> missionBuilder.setTitle(str);
			break;
		case "place":
			charactersListener = str -> missionBuilder.setPlace(str);
			break;
		case "description":
			charactersListener = str -> missionBuilder.setDescription(str);
			break;
		case "map":
			break;
		case "model":
			charactersListener = str -> missionBuilder.setMapModel(str);
			break;
		case "program":
			charactersListener = str -> missionBuilder.setMapProgram(str);
			break;
		case "machine":
			charactersListener = str -> missionBuilder.setMachine(str);
			break;
		case "tutorial":
			charactersListener = str -> missionBuilder.setTutorial(Boolean.parseBoolean(str));
			break;
		case "premises":
			break;
		case "premise":
			// Prerequisites come from the id attribute, not from element text.
			String premiseID = attr.getValue("id");
			missionBuilder.addPremise(premiseID);
			break;
		case "rewards":
			break;
		case "reward":
			charactersListener = str -> missionBuilder.addReward(str);
			break;
		default:
			// Any tag not listed here aborts the whole parse.
			throw new SAXException(String.format("tag \"%s\" is undefined", qName));
		}
	}
	
	@Override
	public void characters(final char[] ch, final int start, final int length) throws SAXException {
		if(charactersListener != null) {
			text.append(ch, start, length);
		}
	}
	
	@Override
	public void endElement(final String uri, final String localName, final String qName) throws SAXException {
		String t = text.toString().trim();
		text.setLength(0);
		// Each line is trimmed and the lines are rejoined with newlines, so text indented as '  Go
		// north' over '   then east' becomes the two lines 'Go north' and 'then east'.
		if(t.length() > 0 && charactersListener != null) {
			StringBuilder sb = new StringBuilder();
			t.lines().map(l->l.trim()).forEach(l->{sb.append(l);sb.append("\n");});
			charactersListener.accept(sb.toString().trim());
			charactersListener = null;
		}
		// This runs after any pending text has been delivered, so the builder has every field
		// before build checks the required ones.
		if(qName.equals("mission")) {
			missions.add(missionBuilder.build());
			missionBuilder = null;
		}
	}
	
	public List<Mission> getMissions() {
		return missions;
	}
}
