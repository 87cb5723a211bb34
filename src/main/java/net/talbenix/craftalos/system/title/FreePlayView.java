/*
 * Builds the free-play title screen by loading a menu document and binding its keys to getters,
 * which give a form's initial text, and to listeners that fill a RoomConfig, edit connection
 * settings or switch the title context into a play mode. Room-creation pickers start with stroll
 * choices, and choosing a mode swaps the player-count, map and damage choices and resets their
 * forms. A room list is fetched from the configured server on a background thread and shown as
 * join buttons. Joining from the list, by typed ID or locally writes the static Main.room before
 * the mode changes.
 */
package net.talbenix.craftalos.system.title;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.talbenix.craftalos.CraftalosConfig;
import net.talbenix.craftalos.Main;
import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.system.client.PlayMode;
import net.talbenix.craftalos.system.server.Connection;
import net.talbenix.craftalos.system.server.RoomInformation;
import net.talbenix.craftalos.system.server.SocketConnection;
import net.talbenix.glui.system.DialogBuilder;
import net.talbenix.glui.system.utils.MenuManager;
import net.talbenix.glui.ui.ButtonLayout;
import net.talbenix.glui.ui.Label;
import net.talbenix.glui.ui.TextInput;
import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;
import net.talbenix.ui.layout.ReplaceableFrame;
import net.talbenix.ui.layout.VerticalLinearLayout;

class FreePlayView extends TitleModeView {
	private final String fileName;
	private final MenuManager menu;
	private final CraftalosConfig config;
	/**
	 * Collects the room-creation choices: each picker writes its value here, and room_create
	 * passes this same object to the hosted play mode.
	 */
	private final RoomConfig roomConfig = new RoomConfig();

	public FreePlayView(TitleMode context, DisplayInfo display) {
		super(context, display, "free_play_view_layout.xml");
		this.config = (CraftalosConfig) context.getGame().getConfig();
		// Captured once at construction, so the label and every play mode started from this view
		// use the selection as it was when the view was built.
		this.fileName = this.config.getFileName();
		Layout frame = (Layout) this.component.getComponentByName("free-play-frame");
		Label machineNameLabel = (Label) this.component.getComponentByName("machine-name-label");
		machineNameLabel.setText(fileName != null ? fileName : "not selected");
		this.menu = new MenuManager(display);
		frame.add(menu.getComponent());
		menu.set(StringManager.lang.titleMenuPath() + "play.md");
		menu.set(StringManager.lang.titleMenuPath() + "play.md");
		// Handlers are registered after the menu document has been loaded into the frame.
		setConnectionSettings();
		setPlayListeners();
		setRoomCreate();
		setRoomListListeners();
	}

	private void setRoomCreate() {
		menu.setGetter("$mode", e -> StringManager.lang.roomModeStroll());
		// Picking a different mode resets the dependent forms to values the new mode offers and
		// re-registers their pickers. For example, stroll to battle sets 4 players, the Canyon
		// battle map value and damage enabled. Re-picking the current mode only rewrites the
		// label.
		menu.setListener("$mode", e -> showCandidatesDialog((t, v) -> {
			if (!roomConfig.getMode().equals(v)) {
				if (v.equals("stroll")) {
					menu.getForm("$map").setText("TutorialMap");
					roomConfig.setMap("TutorialMap");
					setRoomCreateStroll();
				} else {
					menu.getForm("$player_num").setText("4");
					roomConfig.setPlayerNum("4");
					menu.getForm("$map").setText("Canyon");
					// Same value the battle map picker pairs with "Canyon", so the form text and
					// the stored map agree.
					roomConfig.setMap("res/map/canyon.obj:res/map/canyon_2v2.bcp");
					menu.getForm("$damage").setText(StringManager.lang.roomDamageEnable());
					roomConfig.setDamage("enable");
					setRoomCreateBattle();
				}
			}
			// Label and config are updated after the branch so the equality check above compares
			// against the previous mode.
			menu.getForm("$mode").setText(t);
			roomConfig.setMode(v);
		}, StringManager.lang.roomModeStroll(), "stroll", StringManager.lang.roomModeBattle(), "battle"));
		// Stroll pickers are installed initially to match the stroll default shown by the $mode
		// getter.
		setRoomCreateStroll();
		menu.setGetter("$aircraft", e -> StringManager.lang.roomAircraftNeutral());
		menu.setListener("$aircraft", e -> showCandidatesDialog((t, v) -> {
			menu.getForm("$aircraft").setText(t);
			roomConfig.setAircraft(v);
		}, StringManager.lang.roomAircraftRecommended(), "recommended", StringManager.lang.roomAircraftNeutral(),
				"neutral", StringManager.lang.roomAircraftNotRecommended(), "not_recommended"));
		menu.setGetter("$is_public", e -> StringManager.lang.roomPublic());
		menu.setListener("$is_public", e -> showCandidatesDialog((t, v) -> {
			menu.getForm("$is_public").setText(t);
			roomConfig.setIsPublic(v);
		}, StringManager.lang.roomPublic(), "public", StringManager.lang.roomPrivate(), "private"));

		// Hosts on the configured server name and the fixed SERVER_PORT with whatever the pickers
		// have accumulated in roomConfig.
		menu.setListener("room_create", e -> context.setMode(g -> PlayMode.HostPlay(g, this.fileName, this.roomConfig,
				this.config.getServerName(), CraftalosConfig.SERVER_PORT, true)));
	}

	private void setRoomCreateStroll() {
		menu.setGetter("$player_num", e -> "4");
		menu.setListener("$player_num", e -> showCandidatesDialog((t, v) -> {
			menu.getForm("$player_num").setText(t);
			roomConfig.setPlayerNum(v);
		}, "2", "2", "3", "3", "4", "4", "5", "5", "6", "6", "7", "7", "8", "8"));
		menu.setGetter("$map", e -> "TutorialMap");
		menu.setListener("$map", e -> showCandidatesDialog((t, v) -> {
			menu.getForm("$map").setText(t);
			roomConfig.setMap(v);
		}, "TutorialMap", "TutorialMap", "Canyon", "res/map/canyon.obj", "Tunnel", "res/map/tunnel.obj", "Island",
				"res/map/island.obj:res/map/air_test.bcp", "Hill", "res/map/hill.obj", "Fuji", "res/map/map.obj",
				"AirRace", "res/map/air_race.obj", "RaceMap", "RaceMap"));
		menu.setGetter("$damage", e -> StringManager.lang.roomDamageEnable());
		menu.setListener("$damage", e -> showCandidatesDialog((t, v) -> {
			menu.getForm("$damage").setText(t);
			roomConfig.setDamage(v);
		}, StringManager.lang.roomDamageEnable(), "enable", StringManager.lang.roomDamageDisable(), "disable"));
	}

	private void setRoomCreateBattle() {
		menu.setGetter("$player_num", e -> "4");
		menu.setListener("$player_num", e -> showCandidatesDialog((t, v) -> {
			menu.getForm("$player_num").setText(t);
			roomConfig.setPlayerNum(v);
		}, "4", "4"));
		menu.setGetter("$map", e -> "Canyon");
		menu.setListener("$map", e -> showCandidatesDialog((t, v) -> {
			menu.getForm("$map").setText(t);
			roomConfig.setMap(v);
		}, "Canyon", "res/map/canyon.obj:res/map/canyon_2v2.bcp", "Tunnel",
				"res/map/tunnel.obj:res/map/tunnel_2v2.bcp"));
		menu.setGetter("$damage", e -> StringManager.lang.roomDamageEnable());
		menu.setListener("$damage", e -> showCandidatesDialog((t, v) -> {
			menu.getForm("$damage").setText(t);
			roomConfig.setDamage(v);
		}, StringManager.lang.roomDamageEnable(), "enable"));
	}

	// candidates are given as pairs of display text and value
	private void showCandidatesDialog(BiConsumer<String, String> onSelect, String... candidates) {
		// Turns each pair into a markdown heading link, such as ("Canyon", "res/map/canyon.obj")
		// becoming "## [Canyon](res/map/canyon.obj)". The value is the link target the listener
		// below is keyed on. The array must hold an even number of entries.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < candidates.length; i += 2)
			sb.append(String.format("## [%s](%s)\n\n", candidates[i], candidates[i + 1]));
		MenuManager content = new MenuManager(display);
		content.setContents(sb.toString());
		{
			DialogBuilder dialog = DialogBuilder.newFreeDialog(context, content);
			for (int i = 0; i < candidates.length; i += 2) {
				// Copy of the loop index, since the lambda needs an effectively final variable to
				// read its pair later.
				final int index = i;
				content.setListener(candidates[i + 1], e -> {
					// Reports the chosen text and value, then closes the dialog so only one choice
					// is taken per opening.
					onSelect.accept(candidates[index], candidates[index + 1]);
					dialog.close();
				});
			}
			context.showDialog(dialog);
		}
	}

	private void setConnectionSettings() {
		menu.setGetter("$addr", e -> config.getLocalAddress());
		// Opens a text input on the form, and the commit callback writes the edited text back into
		// the config.
		menu.setListener("$addr",
				e -> context.setActiveComponent(
						new TextInput(menu.getForm("$addr"), () -> config.setLocalAddress(menu.getForm("$addr").getText())
				)));
		menu.setGetter("$port", e -> String.valueOf(config.getLocalPort()));
		menu.setListener("$port", e -> context.setActiveComponent(new TextInput(menu.getForm("$port"), () -> {
			try {
				config.setLocalPort(Integer.parseInt(menu.getForm("$port").getText()));
			} catch (NumberFormatException ign) {
				menu.getForm("$port").setText(String.valueOf(config.getLocalPort()));
			}
		})));
		menu.setListener("$room",
				e -> context.setActiveComponent(
						new TextInput(menu.getForm("$room"), () -> Main.room = menu.getForm("$room").getText())));
	}

	private void setPlayListeners() {
		menu.setListener("single_play", e -> {
			// Builds a fresh config from the clicked entry's "map" attribute as a private room on
			// port 0, leaving the shared room-creation config untouched.
			RoomConfig roomConfig = new RoomConfig();
			roomConfig.setMap(e.get("map"));
			roomConfig.setIsPublic("private");
			context.setMode(g -> PlayMode.LocalPlay(g, this.fileName, Main.Mode.PLAY, roomConfig, 0));
		});
		menu.setListener("local_play", e -> {
			RoomConfig roomConfig = new RoomConfig();
			roomConfig.setMap(e.get("map"));
			roomConfig.setIsPublic("public");
			// Public room capped at 64 players, and the config is saved first so edited address
			// and port persist before hosting on the local port.
			roomConfig.setPlayerNum("64");
			config.save();
			context.setMode(
					g -> PlayMode.LocalPlay(g, this.fileName, Main.Mode.PLAY, roomConfig, this.config.getLocalPort()));
		});
		menu.setListener("local_join", e -> {
			// Local joins use the room name "auto" instead of any typed room.
			Main.room = "auto";
			config.save();
			context.setMode(g -> PlayMode.ClientPlay(g, this.fileName, this.config.getLocalAddress(),
					this.config.getLocalPort(), false));
		});
	}

	private void setRoomListListeners() {
		menu.setComponentGetter("$room_list_frame", e -> {
			// Shows a loading label at once and swaps in the result when the network fetch on a
			// new thread finishes. Each call of this getter starts its own fetch.
			ReplaceableFrame rFrame = new ReplaceableFrame(display, new Label(display, 32, "Loading..."));
			new Thread(() -> rFrame.replace(getRoomList())).start();
			return rFrame;
		});

		menu.setListener("room_id_join", e -> {
			MenuManager m = new MenuManager(display);
			DialogBuilder dialog = DialogBuilder.newFreeDialog(context, m);

			// No commit callback is given; the typed ID is read only when ok is pressed.
			m.setListener("$room_id", e2 -> context.setActiveComponent(new TextInput(m.getForm("$room_id"))));
			m.setListener("ok", e2 -> {
				// Uses the same server and port as the room-list buttons, joining the typed room
				// ID.
				Main.room = m.getForm("$room_id").getText();
				context.setMode(
						g -> PlayMode.ClientPlay(g, this.fileName, this.config.getServerName(), CraftalosConfig.SERVER_PORT, true));
			});
			m.setListener("cancel", e2 -> dialog.close());
			m.set(StringManager.lang.titleMenuPath() + "play_room_id_join.md");
			dialog.show(context);
		});
	}

	private Component getRoomList() {
		try {
			// Sends a request string, then reads a UTF marker before each RoomInformation record
			// until the marker equals "end". Any marker other than "end" is discarded and a record
			// is read after it.
			Connection connection = SocketConnection.open(this.config.getServerName(), CraftalosConfig.SERVER_PORT, true);
			connection.oos.writeUTF("lobby β1.4.0");
			connection.oos.flush();
			List<RoomInformation> rooms = new ArrayList<>();
			while (!connection.ois.readUTF().equals("end")) {
				RoomInformation info = new RoomInformation();
				info.read(connection.ois);
				rooms.add(info);
			}
			if (rooms.size() == 0) {
				return new Label(display, 32, StringManager.lang.titleRoomNotFound());
			} else {
				Layout layout = new VerticalLinearLayout(display);
				// Two passes list rooms that are not full before full ones, keeping the server's
				// order within each group.
				rooms.stream().filter(r -> !r.isFull()).forEach(r -> layout.add(makeJoinButton(r)));
				rooms.stream().filter(r -> r.isFull()).forEach(r -> layout.add(makeJoinButton(r)));
				return layout;
			}
		} catch (IOException e) {
			// A failure while connecting or reading yields a failure label in place of the list,
			// and any rooms read so far are dropped.
			e.printStackTrace();
			return new Label(display, 32, StringManager.lang.titleRoomListFailed());
		}
	}

	private ButtonLayout makeJoinButton(RoomInformation r) {
		ButtonLayout button = MenuManager.getButton(display);
		button.setPaddingLeft(32);
		button.setPaddingRight(32);
		button.add(new Label(display, 32, r.toString()));
		button.setClickListener(() -> {
			// Selects this room's ID for the client mode, which then connects to the configured
			// server.
			Main.room = r.getId();
			context.setMode(g -> PlayMode.ClientPlay(g, this.fileName, this.config.getServerName(), CraftalosConfig.SERVER_PORT, true));
		});
		return button;
	}
}
