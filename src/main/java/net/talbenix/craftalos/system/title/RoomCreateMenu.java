/*
 * Builds the room-creation form on the title screen. Each form field gets a getter that shows its
 * default label and a listener that opens a dialog of label/value pairs. Picking a pair stores the
 * value in the shared RoomConfig and puts the label in the field. Choosing a different mode
 * rebinds the player count, map and damage lists to fit that mode and resets them to its defaults.
 * The room_create action hands the collected config to host play. Call init before the form is
 * used.
 */
package net.talbenix.craftalos.system.title;

import java.util.function.BiConsumer;

import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.system.client.PlayMode;
import net.talbenix.glui.system.DialogBuilder;
import net.talbenix.glui.system.utils.MenuManager;

class RoomCreateMenu {

	/**
	 * Shared by every listener and passed to HostPlay, so it holds whatever was last picked in
	 * each field.
	 */
	private final RoomConfig roomConfig = new RoomConfig();
	private final String fileName;
	private final MenuManager menu;
	private final TitleMode context;

	RoomCreateMenu(String fileName, MenuManager menu, TitleMode context) {
		this.fileName = fileName;
		this.menu = menu;
		this.context = context;
	}

	void init() {
		setRoomCreate();
	}

	private void setRoomCreate() {
		setCandidates("$mode",
				(s1, s2) -> {
					// Compares against the previous mode before setMode runs, so re-picking the
					// same mode keeps the user's choices. For example, switching from stroll to
					// battle sets player_num to 4, the map to Canyon and damage to enable. The
					// stroll branch resets only the map.
					if (!roomConfig.getMode().equals(s2)) {
						if (s2.equals("stroll")) {
							menu.getForm("$map").setText("TutorialMap");
							roomConfig.setMap("TutorialMap", "TutorialMap");
							setRoomCreateStroll();
						} else if (s2.equals("battle")) {
							menu.getForm("$player_num").setText("4");
							roomConfig.setPlayerNum("4");
							menu.getForm("$map").setText("Canyon");
							roomConfig.setMap("res/map/canyon.obj:res/map/canyon_2v2.bcp", "Canyon");
							menu.getForm("$damage").setText(StringManager.lang.roomDamageEnable());
							roomConfig.setDamage("enable");
							setRoomCreateBattle();
						} else {
							menu.getForm("$player_num").setText("2");
							roomConfig.setPlayerNum("2");
							menu.getForm("$map").setText("Mountain");
							roomConfig.setMap("res/map/mt_road.obj:res/map/mt_catch.bcp", "Mountain");
							menu.getForm("$damage").setText(StringManager.lang.roomDamageEnable());
							roomConfig.setDamage("enable");
							setRoomCreateCatch();
						}
					}
					// Runs after the comparison so the check above sees the old mode.
					roomConfig.setMode(s2);
				},
				0,
				StringManager.lang.roomModeStroll(), "stroll",
				StringManager.lang.roomModeBattle(), "battle",
				StringManager.lang.roomModeCatch(), "catch");
		// Binds the stroll lists at startup to match the mode default, index 0.
		setRoomCreateStroll();
		setCandidates("$aircraft",
				(s1, s2) -> roomConfig.setAircraft(s2),
				1,
				StringManager.lang.roomAircraftRecommended(), "recommended",
				StringManager.lang.roomAircraftNeutral(), "neutral",
				StringManager.lang.roomAircraftNotRecommended(), "not_recommended");
		setCandidates("$is_public",
				(s1, s2) -> roomConfig.setIsPublic(s2),
				0,
				StringManager.lang.roomPublic(), "public",
				StringManager.lang.roomPrivate(), "private");
		// The lambda reads roomConfig when clicked, so the values used are the ones current at
		// that moment.
		menu.setListener("room_create", args -> context.setMode(game ->
				PlayMode.HostPlay(game, fileName, roomConfig, "game-host.example", 51525, true)));
	}

	private void setRoomCreateStroll() {
		setCandidates("$player_num",
				(s1, s2) -> roomConfig.setPlayerNum(s2),
				2,
				"2", "2",
				"3", "3",
				"4", "4",
				"5", "5",
				"6", "6",
				"7", "7",
				"8", "8");
		setCandidates("$map",
				(s1, s2) -> roomConfig.setMap(s2, s1),
				0,
				"TutorialMap", "TutorialMap",
				"RobotContestA", "res/map/rc2025.obj:res/map/rc2025.bcp",
				"Canyon", "res/map/canyon.obj",
				"Tunnel", "res/map/tunnel.obj",
				"Island", "res/map/island.obj:res/map/air_test.bcp",
				"Hill", "res/map/hill.obj",
				"Fuji", "res/map/map.obj",
				"AirRace", "res/map/air_race.obj",
				"RaceMap", "RaceMap");
		setCandidates("$damage",
				(s1, s2) -> roomConfig.setDamage(s2),
				0,
				StringManager.lang.roomDamageEnable(), "enable",
				StringManager.lang.roomDamageDisable(), "disable");
	}

	private void setRoomCreateBattle() {
		setCandidates("$player_num",
				(s1, s2) -> roomConfig.setPlayerNum(s2),
				0,
				"4", "4");
		setCandidates("$map",
				(s1, s2) -> roomConfig.setMap(s2, s1),
				0,
				"Canyon", "res/map/canyon.obj:res/map/canyon_2v2.bcp",
				"Tunnel", "res/map/tunnel.obj:res/map/tunnel_2v2.bcp");
		setCandidates("$damage",
				(s1, s2) -> roomConfig.setDamage(s2),
				0,
				StringManager.lang.roomDamageEnable(), "enable");
	}

	private void setRoomCreateCatch() {
		setCandidates("$player_num",
				(s1, s2) -> roomConfig.setPlayerNum(s2),
				0,
				"2", "2");
		setCandidates("$map",
				(s1, s2) -> roomConfig.setMap(s2, s1),
				0,
				"Mountain", "res/map/mt_road.obj:res/map/mt_catch.bcp");
		setCandidates("$damage",
				(s1, s2) -> roomConfig.setDamage(s2),
				0,
				StringManager.lang.roomDamageEnable(), "enable");
	}

	/**
	 * candidates alternates label and value. initial counts pairs, so the getter returns the label
	 * at initial*2. For example, stroll player_num uses initial 2, which gives candidates[4], "4".
	 */
	private void setCandidates(String name, BiConsumer<String, String> listener,
			int initial, String... candidates) {
		menu.setGetter(name, args -> candidates[initial * 2]);
		menu.setListener(name, args -> showCandidatesDialog((s1, s2) -> {
			// Updates the config before showing the chosen label in the field.
			listener.accept(s1, s2);
			menu.getForm(name).setText(s1);
		}, candidates));
	}

	/**
	 * Each pair becomes a link heading whose target is the value. That value is also the listener
	 * name, so values must be unique within one list or a later listener replaces an earlier one.
	 */
	private void showCandidatesDialog(BiConsumer<String, String> onSelect, String... candidates) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < candidates.length; i += 2) {
			sb.append(String.format("## [%s](%s)\n\n", candidates[i], candidates[i + 1]));
		}
		MenuManager content = new MenuManager(context.getUIDisplay());
		content.setContents(sb.toString());
		DialogBuilder dialog = DialogBuilder.newFreeDialog(context, content);
		for (int i = 0; i < candidates.length; i += 2) {
			// An effectively final copy of i, so the lambda gets this pair's index.
			int index = i;
			content.setListener(candidates[i + 1], args -> {
				onSelect.accept(candidates[index], candidates[index + 1]);
				// Closes the dialog only after the choice has been applied.
				dialog.close();
			});
		}
		context.showDialog(dialog);
	}
}
