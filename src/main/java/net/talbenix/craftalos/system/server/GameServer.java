/*
 * Relays a game room between one host connection and any number of player connections. The server
 * thread runs frame() repeatedly. Each frame writes every live player's key state and camera axis
 * to the host, then reads tagged host messages until "end". Queued joins and leaves are applied at
 * that point, and the data staged in subObj is then copied into the shared syncObj through its
 * sync call. acceptPlayer and removePlayer only queue work under the playerUpdate lock; the
 * players list itself is changed only by the server thread.
 */
package net.talbenix.craftalos.system.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.talbenix.craftalos.compiler.CompileException;
import net.talbenix.craftalos.entity.Entity;
import net.talbenix.craftalos.game.GameCamera;
import net.talbenix.craftalos.system.title.RoomConfig;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.CoordinateSystem;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.system.utils.FPSKeeper;

public class GameServer implements AbstractServer, Runnable {

	/**
	 * Cleared by stop() or by an I/O error in frame(); run() ends its loop once a frame returns
	 * with it false.
	 */
	private volatile boolean		  running		 = true;
	private Runnable				  closeFunc		 = () -> {
												 };
	private final Connection		  socket;
	/**
	 * Queue of accepted players plus a dirty flag, shared between callers of acceptPlayer or
	 * removePlayer and the server thread; every access holds this object's lock.
	 */
	private static class PlayerUpdate {

		private boolean						updated	  = false;
		private final List<PlayerConnection> newPlayer = new ArrayList<>();

	}

	private final PlayerUpdate										 playerUpdate  = new PlayerUpdate();
	/**
	 * A slot's index is the player id used with the host. A departed player's slot is set to null
	 * rather than removed, so later ids and the camera lists of both sync objects stay aligned.
	 */
	private final List<PlayerConnection>							 players	   = new ArrayList<>();
	private volatile int											 playerNum	   = 0;
	private final Consumer<String>									 printer	   = s -> players
			.parallelStream()
			.filter(p -> p != null)
			.forEach(p -> p.print(s));
	private boolean													 modelChanged  = false;
	private Model													 model		   = null;
	private final RoomConfig										 config;
	private final SyncObject										 syncObj	   = new SyncObject();
	/**
	 * Staging copy used only by the server thread. Host data is read into it without locking and
	 * copied into syncObj at the end of each frame.
	 */
	private final SyncObject.SyncedObject							 subObj		   = (new SyncObject()).new SyncedObject();
	private float													 fps;

	public GameServer(Connection socket, RoomConfig config) {
		this.socket = socket;
		this.config = config;
	}

	public void stop() {
		running = false;
	}

	public void setCloneFunc(Runnable func) {
		closeFunc = func;

	}

	@Override
	public void run() {
		Thread.currentThread().setName("CT Server");
		// Calls frame() repeatedly, with FPSKeeper given 120, until the lambda returns false.
		new FPSKeeper(120).loop(() -> {
			frame();
			return running;
		});
		close();
	}

	/**
	 * Stops each player connection, then the host socket, then runs the callback set through
	 * setCloneFunc.
	 */
	private void close() {
		players.parallelStream().filter(p -> p != null).forEach(p -> p.stop());
		socket.close();
		closeFunc.run();
	}

	public void acceptPlayer(Connection socket) {
		try {
			final PlayerConnection p = new PlayerConnection(socket, this);
			final boolean full;
			synchronized (playerUpdate) {
				// Queued joins count toward capacity. With a limit of 4, 3 players and 1 queued, 3
				// + 1 >= 4, so the room is full. The check and the add share the lock, so two
				// callers cannot both take the last place.
				full = playerNum + playerUpdate.newPlayer.size() >= config.getPlayerNum();
				if (!full) {
					playerUpdate.updated = true;
					playerUpdate.newPlayer.add(p);
				}
			}
			if (full) {
				p.sendJoinState("Room is full", 0);
				p.stop();
			}
		} catch (IOException e) {
			// A PlayerConnection that fails to build is never queued, so the room is unchanged.
			e.printStackTrace();
		} catch (CompileException e) {
			System.out.println("Not joined : compile error");
		}
	}

	public boolean isFull() {
		// Unlike acceptPlayer, this ignores players still queued to join.
		if (playerNum >= config.getPlayerNum()) {
			return true;
		}
		return false;
	}

	public RoomConfig getConfig() {
		return config;
	}

	private void frame() {
		try {
			sendKey();
			sendCameraAxis();
			// Each case except "end" reads its payload and continues. "end" breaks the switch, and
			// the break after it leaves the loop, ending the read phase.
			while (true) {
				final String s;
				switch (s = socket.ois.readUTF()) {
				case "cam":
					readCamera();
					continue;
				case "cs":
					readCSList();
					continue;
				case "blt":
					readEntities();
					continue;
				case "mdl":
					readModel();
					continue;
				case "mst":
					readMachineState();
					continue;
				case "fps":
					readFps();
					continue;
				case "end":
					// Joins and leaves are applied between the host's "end" and the reply, with
					// the lock held so acceptPlayer waits meanwhile.
					synchronized (playerUpdate) {
						if (playerUpdate.updated) {
							updatePlayer();
						}
					}
					socket.oos.writeUTF("end");
					socket.oos.flush();
					// reset() makes the stream forget objects already written, so the next frame's
					// objects are written anew.
					socket.oos.reset();
					break;
				case "msg":
					final int id = socket.ois.readInt();
					final String message = socket.ois.readUTF();
					// A negative id broadcasts to every live player; otherwise the message goes to
					// that slot if it is still occupied.
					if (id < 0) {
						printer.accept(message);
					} else {
						if (players.get(id) != null)
							players.get(id).print(message);
					}
					continue;
				default:
					// This RuntimeException is not caught by the I/O catch below, so it propagates
					// out of frame().
					throw new RuntimeException("Unknown data type.");
				}
				break;
			}
		} catch (IOException | ClassNotFoundException e) {
			// After an I/O or class error, the model notice and sync steps below still run once
			// for this frame.
			running = false;
		}
		if (modelChanged) {
			players.parallelStream().filter(p -> p != null).forEach(p -> p.updateModelHost());
			modelChanged = false;
		}
		// Under syncObj's lock, camera state flows from the host copy into the shared one, while
		// camera axes flow the other way and are sent to the host next frame; null slots are
		// skipped.
		syncObj.sync(obj -> {
			for (int i = 0; i < obj.getCameras().size(); i++) {
				if (obj.getCameras().get(i) != null) {
					((GameCamera) obj.getCameras().get(i)).set((GameCamera) subObj.getCameras().get(i));
					((MutVector) subObj.getCamerasAxis().get(i)).set((Vector) obj.getCamerasAxis().get(i));
				}
			}
			obj.updateCSList(subObj.getCSList(), true);
			obj.updateEntities(subObj.getEntities());
		});
	}

	private void readFps() throws IOException {
		fps = socket.ois.readFloat();
	}

	private void readMachineState() throws IOException {
		// Player ids follow one another until a negative id ends the list.
		for (int id = socket.ois.readInt(); id >= 0; id = socket.ois.readInt()) {
			players.get(id).readMachineState(socket.ois);
		}
	}

	private void sendCameraAxis() throws IOException {
		for (int i = 0; i < players.size(); i++) {
			if (players.get(i) != null) {
				socket.oos.writeUTF("caxs");
				socket.oos.writeInt(i);
				((MutVector) subObj.getCamerasAxis().get(i)).write(socket.oos);
			}
		}
	}

	private void readEntities() throws IOException {
		// Entities are replaced wholesale from a count-prefixed list.
		subObj.getEntities().clear();
		int num = socket.ois.readInt();
		for (int i = 0; i < num; i++) {
			subObj.getEntities().add(Entity.readEntity(socket.ois));
		}
	}

	private void readCamera() throws IOException {
		for (int num = socket.ois.readInt(); num >= 0; num = socket.ois.readInt()) {
			((GameCamera) subObj.getCameras().get(num)).read(socket.ois);
		}
	}

	private void readCSList() throws IOException {
		subObj.getCSList().clear();
		for (int id = socket.ois.readInt(); id >= 0; id = socket.ois.readInt()) {
			final CoordinateSystem cs = new CoordinateSystem(id);
			cs.read(socket.ois);
			subObj.getCSList().add(cs);
		}
	}

	private void readModel() throws IOException, ClassNotFoundException {
		// Only classes allowed by the filter that Connection installs can be deserialized here.
		model = (Model) socket.ois.readObject();
		modelChanged = true;

	}

	private void sendKey() throws IOException {
		for (int i = 0; i < players.size(); i++) {
			if (players.get(i) != null) {
				socket.oos.writeUTF("key");
				socket.oos.writeInt(i);
				players.get(i).getKeyState().write(socket.oos);
			}
		}
	}

	private void updatePlayer() throws IOException {
		// Walks the slots backwards. Each player that has stopped running loses its camera in both
		// sync objects, its slot becomes null, and the host gets "rem" with the index.
		for (int i = players.size() - 1; i >= 0; i--) {
			if (players.get(i) != null && !players.get(i).isRunning()) {
				final int num = i;
				syncObj.sync((obj) -> obj.getCameras().set(num, null));
				subObj.getCameras().set(num, null);
				players.set(i, null);
				socket.oos.writeUTF("rem");
				socket.oos.writeInt(num);
			}
		}
		// Each join is a round trip: the player's getBcm and getBcp strings go to the host, which
		// answers with a state and an id; a state ending in "OK" admits the player.
		for (final PlayerConnection p : playerUpdate.newPlayer) {
			socket.oos.writeUTF("join");
			socket.oos.writeUTF(p.getBcm());
			socket.oos.writeUTF(p.getBcp());
			socket.oos.flush();
			final String state = socket.ois.readUTF();
			final int id = socket.ois.readInt();
			p.sendJoinState(state, id);
			if (state.endsWith("OK")) {
				// The new id is the index the add below will give it: 3 when slots 0 to 2 exist,
				// even if some of them are null.
				p.setId(players.size());
				final MutVector camera = new MutVector();
				camera.read(socket.ois);
				p.sendInitialCamera(camera);
				players.add(p);
				// A camera and an axis are appended to both sync objects so that their indices
				// match the new slot.
				syncObj.sync((obj) -> {
					obj.getCameras().add(new GameCamera());
					obj.getCamerasAxis().add(new MutVector());
				});
				subObj.getCameras().add(new GameCamera());
				subObj.getCamerasAxis().add(new MutVector());
				new Thread(p, "CT Server Player Communication").start();
			} else {
				p.stop();
			}
		}
		// Recounts the non-null slots and empties the queue; frame() holds the playerUpdate lock
		// throughout.
		playerNum = (int) players.parallelStream().filter(p -> p != null).count();
		playerUpdate.newPlayer.clear();
		playerUpdate.updated = false;
	}

	@Override
	public Model getModel() {
		return model;
	}

	@Override
	public void removePlayer() {
		// Only sets the flag. Removal happens in updatePlayer at the host's next "end", for
		// players whose isRunning() is false.
		synchronized (playerUpdate) {
			playerUpdate.updated = true;
		}
	}

	@Override
	public void getSyncObj(Consumer<SyncObject.SyncedObject> function) {
		syncObj.sync(function);
	}

	@Override
	public float getFps() {
		return fps;
	}

	public int getPlayerNum() {
		return playerNum;
	}

}
