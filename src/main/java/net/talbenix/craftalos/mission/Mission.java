/*
 * Holds one mission's fixed description from the mission file, plus a mutable cleared flag.
 * Prerequisites are kept as mission IDs. They are resolved through MissionData each time
 * isPremiseAcceptable runs, so a mission becomes available once all its listed prerequisites are
 * marked cleared there.
 */
package net.talbenix.craftalos.mission;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

public class Mission {
	private final String title;
	private final String mapName;
	private final String description;
	private final String missionID;
	private final String mapID;
	private final String machine;
	private final boolean isTutorial;
	private final int x;
	private final int y;
	
	/**
	 * Two-valued state that callers see only as a boolean, through setState and getState.
	 */
	private enum MissionState {
		NOT_CLEAR,
		CLEAR,
	}
	
	private MissionState state = MissionState.NOT_CLEAR;
	/**
	 * Both sets are filled from the constructor's collections, so duplicate IDs or rewards
	 * collapse into one entry and their order is not kept.
	 */
	private final Set<String> premiseMissions = new HashSet<>();
	private final Set<String> rewards = new HashSet<>();
	
	public Mission(final String missionID, final String title, final String mapName, final String description, final String mapID, final String machine, final boolean isTutorial,
			final Collection<String> premiseMissions, final Collection<String> rewards, final int x, final int y) {
		this.missionID = missionID;
		this.title = title;
		this.mapName = mapName;
		this.description = description;
		this.mapID = mapID;
		this.machine = machine;
		this.isTutorial = isTutorial;
		this.premiseMissions.addAll(premiseMissions);
		this.rewards.addAll(rewards);
		this.x = x;
		this.y = y;
	}
	
	public String getMissionID() {
		return missionID;
	}
	public String getTitle() {
		return title;
	}
	public String getMapName() {
		return mapName;
	}
	public String getDescription() {
		return description;
	}
	public String getMapID() {
		return mapID;
	}
	public String getMachine() {
		return machine;
	}
	public boolean isTutorial() {
		return isTutorial;
	}
	public Stream<String> getRewards() {
		return rewards.stream();
	}
	
	public void setState(final boolean state) {
		this.state = state?MissionState.CLEAR:MissionState.NOT_CLEAR;
	}
	
	public boolean getState() {
		if(state == MissionState.CLEAR) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * True when every prerequisite ID names a loaded mission that is cleared. An unknown ID counts
	 * as not cleared, and an empty prerequisite set gives true.
	 */
	public boolean isPremiseAcceptable() {
		return !premiseMissions.stream().anyMatch(m->!MissionData.getMission(m).map(mission->mission.getState()).orElse(false));
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
