/*
 * Mirrors the world state either for all players (id -1) or for one player, whose camera and
 * machine state sit at slot 0 and whose bullet entities are filtered by machineId. copy pulls from
 * another WorldData only when its counter differs, merging coordinate systems by id and reusing
 * entity objects; increment advances this cache's own counter. write and read stream coordinate
 * systems, cameras, machine states, entities and fps in that order, and both sides must follow it
 * exactly.
 */
package net.talbenix.craftalos.system.network.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talbenix.craftalos.game.GameCamera;
import net.talbenix.craftalos.game.MachineState;
import net.talbenix.craftalos.game.entity.BulletPredict;
import net.talbenix.craftalos.game.entity.Entity;
import net.talbenix.glui.amount.FastSerializable;
import net.talbenix.glui.model.CoordinateSystem;

public class WorldDataCache implements WorldData, FastSerializable {

	private final int id;
	private final int machineId;
	private int cnt = 0;
	private final List<CoordinateSystem> csList = new ArrayList<>();
	private final List<GameCamera> cameras = new ArrayList<>();
	private final List<MachineState> machineStates = new ArrayList<>();
	private final List<Entity> entities = new ArrayList<>();
	private float fps;
	/**
	 * updateEntities reuses this map to find existing entities by equality, and clears it on every
	 * call.
	 */
	private final Map<Entity, Entity> entitiesBuf = new HashMap<>();

	public WorldDataCache() {
		this.id = -1;
		this.machineId = -1;
	}

	public WorldDataCache(int id, int machineId) {
		this.id = id;
		this.machineId = machineId;
		addPlayer();
	}

	public void addPlayer() {
		cameras.add(new GameCamera());
		machineStates.add(new MachineState());
	}

	/**
	 * Nulls the slots so other players keep their indexes, and empties the coordinate system list
	 * so that later copy or read calls refill it.
	 */
	public void removePlayer(int id) {
		cameras.set(id, null);
		machineStates.set(id, null);
		getCSList().clear();
	}

	public void copy(WorldData upstream) {
		// An equal counter means there is no new frame (for example, both at 5), so nothing is
		// copied; otherwise the counter is taken from upstream.
		if (getCnt() == upstream.getCnt())
			return;
		cnt = upstream.getCnt();
		// The aggregate copies each non-null slot by index and needs as many slots as upstream. A
		// player cache takes upstream's slot id into its own slot 0.
		if (id == -1) {
			for (int i = 0; i < upstream.getCameras().size(); i++) {
				if (upstream.getCameras().get(i) == null)
					continue;
				getCameras().get(i).set(upstream.getCameras().get(i));
				getMachineStates().get(i).copy(upstream.getMachineStates().get(i));
			}
		} else {
			getCameras().get(0).set(upstream.getCameras().get(id));
			getMachineStates().get(0).copy(upstream.getMachineStates().get(id));
		}
		// Only the aggregate (id -1) clears upstream's changed flags after merging.
		updateCSList(upstream.getCSList(), id == -1);
		updateEntities(upstream.getEntities());
		this.fps = upstream.getServerFps();
	}

	@Override
	public List<CoordinateSystem> getCSList() {
		return csList;
	}

	@Override
	public List<Entity> getEntities() {
		return entities;
	}

	@Override
	public List<GameCamera> getCameras() {
		return cameras;
	}

	@Override
	public List<MachineState> getMachineStates() {
		return machineStates;
	}

	@Override
	public float getServerFps() {
		return fps;
	}

	private void updateEntities(List<Entity> entities) {
		entitiesBuf.clear();
		// Existing entities are kept in a map keyed by themselves, so an incoming entity that
		// matches by equals and hashCode updates the same object through copy. Unmatched incoming
		// entities are cloned, and local entities missing upstream are dropped.
		getEntities().stream().forEach(b -> entitiesBuf.put(b, b));
		getEntities().clear();
		// A player cache keeps a BulletPredict only when its parent id equals machineId; all other
		// entities pass, and the aggregate keeps everything.
		entities.stream().filter(e -> id < 0 || !(e instanceof BulletPredict)
				|| ((BulletPredict) e).getParentId() == machineId)
				.forEach(b -> {
					if (entitiesBuf.containsKey(b)) {
						Entity e = entitiesBuf.remove(b);
						e.copy(b);
						getEntities().add(e);
					} else {
						getEntities().add(b.clone());
					}
				});
	}

	private void updateCSList(List<CoordinateSystem> csList, boolean resetChanged) {
		csList.stream().filter(cs -> cs.isChanged()).forEach(cs -> {
			// Looks up the incoming id in the local list by binary search. For example, ids [1, 4,
			// 7] with incoming 5 give -3, so a placeholder is inserted at index 2.
			int i = Collections.binarySearch(getCSList(), cs, (a, b) -> Integer.compare(a.getId(), b.getId()));
			boolean added = i < 0;
			if (i < 0) {
				i = -i - 1;
				getCSList().add(i, new CoordinateSystem(-1));
			}
			CoordinateSystem dst = getCSList().get(i);
			// A newly added entry is always filled. An existing entry is filled only when
			// csChanged finds it outside the equalsAt thresholds.
			if (added || csChanged(cs, dst))
				dst.cloneCopy(cs);
			if (resetChanged)
				cs.setChangedToFalse();
		});
	}

	private boolean csChanged(CoordinateSystem src, CoordinateSystem dst) {
		if (id < 0)
			return !dst.equalsAt(src, 16.0, 256.0);
		else
			return !dst.equalsAt(src, 16.0, 256.0);
	}

	@Override
	public int getCnt() {
		return cnt;
	}

	/**
	 * Bumping the counter means the next copy from this cache into another cache takes effect.
	 */
	public void increment() {
		cnt++;
	}

	@Override
	public void write(ObjectOutputStream os) throws IOException {
		writeCSList(os);
		writeCamera(os);
		writeMachineState(os);
		writeEntities(os);
		writeServerFps(os);
	}

	private void writeServerFps(ObjectOutputStream os) throws IOException {
		os.writeFloat(fps);
	}

	/**
	 * Sends only coordinate systems marked as changed and clears each flag as it is written, so a
	 * change goes out once; -1 ends the list.
	 */
	private void writeCSList(ObjectOutputStream os) throws IOException {
		for (CoordinateSystem cs : getCSList()) {
			if (cs.isChanged()) {
				os.writeInt(cs.getId());
				cs.write(os);
				cs.setChangedToFalse();
			}
		}
		os.writeInt(-1);
	}

	private void writeCamera(ObjectOutputStream os) throws IOException {
		for (int i = 0; i < getCameras().size(); i++) {
			if (getCameras().get(i) == null)
				continue;
			os.writeInt(i);
			getCameras().get(i).write(os);
		}
		os.writeInt(-1);
	}

	private void writeMachineState(ObjectOutputStream os) throws IOException {
		for (int i = 0; i < getMachineStates().size(); i++) {
			if (getMachineStates().get(i) == null)
				continue;
			os.writeInt(i);
			getMachineStates().get(i).write(os);
		}
		os.writeInt(-1);
	}

	private void writeEntities(ObjectOutputStream os) throws IOException {
		// Entities are count-prefixed, and readEntities replaces the whole list with what it
		// reads.
		os.writeInt(getEntities().size());
		for (Entity e : getEntities()) {
			e.writeEntity(os);
		}
	}

	@Override
	public void read(ObjectInputStream is) throws IOException {
		readCSList(is);
		readCamera(is);
		readMachineState(is);
		readEntities(is);
		readServerFps(is);
	}

	private void readServerFps(ObjectInputStream is) throws IOException {
		this.fps = is.readFloat();
	}

	private void readCSList(ObjectInputStream is) throws IOException {
		// One reusable key object drives the binary search. A missing id gets a new
		// CoordinateSystem inserted at its sorted position before reading into it, and this method
		// never removes entries.
		CoordinateSystem buf = new CoordinateSystem(-1);
		int id = is.readInt();
		while (id >= 0) {
			buf.setId(id);
			int i = Collections.binarySearch(getCSList(), buf, (a, b) -> Integer.compare(a.getId(), b.getId()));
			if (i < 0) {
				i = -i - 1;
				getCSList().add(i, new CoordinateSystem(id));
			}
			getCSList().get(i).read(is);
			id = is.readInt();
		}
	}

	private void readCamera(ObjectInputStream is) throws IOException {
		int num = is.readInt();
		while (num >= 0) {
			slot(getCameras(), num).read(is);
			num = is.readInt();
		}
	}

	private void readMachineState(ObjectInputStream is) throws IOException {
		int num = is.readInt();
		while (num >= 0) {
			slot(getMachineStates(), num).read(is);
			num = is.readInt();
		}
	}

	/**
	 * Rejects unknown or removed player slots with IOException before anything is read into them.
	 */
	private static <T> T slot(List<T> list, int num) throws IOException {
		if (num >= list.size() || list.get(num) == null)
			throw new IOException("invalid player index: " + num);
		return list.get(num);
	}

	private void readEntities(ObjectInputStream is) throws IOException {
		getEntities().clear();
		int num = is.readInt();
		for (int i = 0; i < num; i++) {
			getEntities().add(Entity.readEntity(is));
		}
	}
}
