/*
 * Runs a real lobby on a free port and talks to it over raw connections: a host registers a room,
 * then clients list rooms, join that room, ask for one that does not exist, and connect with a
 * newer version. A second test sends objects through a LocalConnection pair and expects a model
 * group to pass while a Date is refused.
 */
package net.talbenix.craftalos.system.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.talbenix.craftalos.Main;
import net.talbenix.craftalos.system.title.RoomConfig;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.model.TextureInfo;
import net.talbenix.glui.model.model.BoxShape;

/** The lobby as `-m server` runs it (plain TCP on loopback), with a room that `-m host` registers. */
class LobbyServerTest {
	/**
	 * Each client first sends its agent string, a role word and a version, which decides how the
	 * lobby answers.
	 */
	private static Connection open(int port, String agent) throws Exception {
		Connection c = SocketConnection.open("localhost", port, false);
		c.oos.writeUTF(agent);
		c.oos.flush();
		return c;
	}

	@Test
	void listsJoinsAndRefuses() throws Exception {
		// Port 0 leaves the choice of a free port to the system; getPort reports the one in use.
		LobbyServer lobby = new LobbyServer(0, false, false);
		try {
			RoomConfig config = new RoomConfig();
			config.setMap("SimpleTestMap");
			config.setIsPublic("public");
			GameServerClient host = new GameServerClient(config, "localhost", lobby.getPort(), false);
			String room = Main.room;
			// The host's room id is read from Main.room and must be six capital letters.
			assertTrue(room.matches("[A-Z]{6}"), room);

			// the room list is cached for five seconds from the lobby's start
			Thread.sleep(5200);
			Connection list = open(lobby.getPort(), "lobby \u03b21.4.0");
			List<String> ids = new ArrayList<>();
			String id;
			// The list arrives as id, room details, id, room details, and so on, ended by the id
			// end.
			while (!(id = list.ois.readUTF()).equals("end")) {
				RoomInformation info = new RoomInformation();
				info.read(list.ois);
				ids.add(id);
				assertEquals("SimpleTestMap", info.getConfig().getMap());
			}
			assertEquals(List.of(room), ids);

			Connection guest = open(lobby.getPort(), "guest \u03b21.4.0");
			guest.oos.writeUTF(room);
			guest.oos.flush();
			// A known room id is answered with OK.
			assertEquals("OK", guest.ois.readUTF());
			guest.close();

			Connection lost = open(lobby.getPort(), "guest \u03b21.4.0");
			lost.oos.writeUTF("NOROOM");
			lost.oos.flush();
			// An unknown id is answered with the text Room not found.
			assertEquals("Room not found", lost.ois.readUTF());

			Connection newer = open(lobby.getPort(), "guest \u03b21.5.0");
			// The refusal names the client's version first, then the lobby's.
			assertEquals("\u03b21.5.0 is not compatible with \u03b21.4.0", newer.ois.readUTF());
			host.close();
		} finally {
			// Closed in finally so the port is freed even when an assertion fails.
			lobby.close();
		}
	}

	@Test
	void aConnectionTakesModelsAndRefusesOtherObjects() throws Exception {
		Connection[] c = LocalConnection.open();
		ModelGroup model = new ModelGroup();
		model.addModels(new BoxShape(1, 1, 1, new TextureInfo(0, 0, 0, 128, 128)));
		c[0].oos.writeObject(model);
		c[0].oos.writeObject(new Date(0));
		c[0].oos.flush();
		assertEquals(1, ((ModelGroup) c[1].ois.readObject()).getAllChildren().size());
		// The receiving stream rejects the Date's class, so reading it throws
		// InvalidClassException.
		assertThrows(InvalidClassException.class, () -> c[1].ois.readObject());
	}
}
