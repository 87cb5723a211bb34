/*
 * Loads every mission once, when the class is first used. The mission XML is parsed into a shared
 * map keyed by mission ID, and then the save file marks the saved IDs as cleared. The other
 * methods read that map. save writes the cleared IDs in the same one-ID-per-line format that load
 * reads.
 */
package net.talbenix.craftalos.mission;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Scanner;
import java.util.Set;
import java.util.stream.Stream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.talbenix.glui.system.utils.FileUtils;

import org.xml.sax.SAXException;

public class MissionData {
	/**
	 * Insertion-ordered, so missions iterate in file order. A repeated ID replaces the earlier
	 * mission but keeps its first position.
	 */
	private static final Map<String, Mission> MISSION_MAP = new LinkedHashMap<>();
	
	static {
		try {
			final SAXParserFactory factory = SAXParserFactory.newInstance();
			// external entities are never needed for the mission file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			final SAXParser parser = factory.newSAXParser();
			final MissionXMLHandler handler = new MissionXMLHandler();
			parser.parse(new ByteArrayInputStream(FileUtils.loadFile("res/missions.xml").getBytes("utf-8")), handler);
			handler.getMissions().stream().forEach(m->MISSION_MAP.put(m.getMissionID(), m));
		} catch (ParserConfigurationException | SAXException | IOException e) {
			// Missions are added only after the parse succeeds, so on failure the map stays empty
			// and the save file is still read.
			System.err.println("[MissionData] : " + e.getLocalizedMessage());
		}
		load();
	}
	
	public static Stream<Mission> getMissions() {
		// Offers only missions whose prerequisites are all cleared.
		return MISSION_MAP.values().stream().filter(m->m.isPremiseAcceptable());
	}
	
	public static Optional<Mission> getMission(final String missionID) {
		return Optional.<Mission>ofNullable(MISSION_MAP.getOrDefault(missionID, null));
	}
	
	public static int getCompletePercent() {
		// Gives the whole-number percentage of cleared missions, truncated: 2 cleared out of 3
		// gives 200 / 3 = 66.
		return (int)(100L * MISSION_MAP.values().stream().filter(m->m.getState()).count() / MISSION_MAP.size());
	}
	
	public static boolean isTutorialRemains() {
		return MISSION_MAP.values().stream().anyMatch(m->m.isPremiseAcceptable() && m.isTutorial() && !m.getState());
	}
	
	public static void save() {
		final StringBuilder sb = new StringBuilder();
		MISSION_MAP.values().stream().filter(m->m.getState()).forEach(m->{
			sb.append(m.getMissionID());
			sb.append('\n');
		});
		FileUtils.writeFile("save.txt", sb.toString());
	}
	
	private static void load() {
		// A missing save file leaves every mission uncleared, and saved IDs that are not in the
		// map are skipped.
		try(final Scanner scan = new Scanner(FileUtils.loadFile("save.txt"))) {
			while(scan.hasNextLine()) {
				String id = scan.nextLine();
				getMission(id).ifPresent(m->m.setState(true));
			}
		} catch (FileNotFoundException e) {
		}
	}
	
	public static Collection<String> getRewards() {
		final Set<String> rewards = new HashSet<>();
		MISSION_MAP.values().stream().filter(m->m.getState()).forEach(m->m.getRewards().forEach(r->rewards.add(r)));
		return rewards;
	}
}
