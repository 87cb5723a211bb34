/*
 * Collects mission fields one at a time as the XML handler meets them, then turns them into a
 * Mission on build. Any field never set keeps the default given below.
 */
package net.talbenix.craftalos.mission;

import java.util.ArrayList;
import java.util.List;

class MissionBuilder {
	private String missionID = null;
	private String title = "UNKNOWN";
	private String place = "UNKNOWN";
	private String description = "UNKNOWN";
	private String mapModel = null;
	private String mapProgram = null;
	private String machine = null;
	private boolean isTutorial = false;
	private final List<String> premises = new ArrayList<>();
	private final List<String> rewards = new ArrayList<>();
	private int x = 1;
	private int y = 1;
	
	public MissionBuilder() {
		
	}

	/**
	 * ID and map model are the only required values. The map ID is the model alone, or the model
	 * and program joined by a colon, so model a with program b gives a:b.
	 */
	public Mission build() throws IllegalArgumentException {
		if(missionID == null || mapModel == null)
			throw new IllegalArgumentException("[MissionBuilder] ID and mapModel is required");
		return new Mission(missionID, title, place, description, mapProgram == null ? mapModel : mapModel + ":" + mapProgram,
				machine, isTutorial, premises, rewards, x, y);
	}

	public void setMissionID(String missionID) {
		this.missionID = missionID;
	}

	/**
	 * Parses the x and y attribute strings as integers; a null or non-numeric value throws
	 * NumberFormatException.
	 */
	public void setPlace(final String x, final String y) {
		this.x = Integer.parseInt(x);
		this.y = Integer.parseInt(y);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Sets the place name that Mission receives as its map name, unlike the two-argument overload,
	 * which sets coordinates.
	 */
	public void setPlace(String place) {
		this.place = place;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setMapModel(String mapModel) {
		this.mapModel = mapModel;
	}

	public void setMapProgram(String mapProgram) {
		this.mapProgram = mapProgram;
	}

	public void setMachine(String machine) {
		this.machine = machine;
	}

	public void setTutorial(boolean isTutorial) {
		this.isTutorial = isTutorial;
	}

	public void addPremise(String premise) {
		this.premises.add(premise);
	}

	public void addReward(String reward) {
		this.rewards.add(reward);
	}
}
