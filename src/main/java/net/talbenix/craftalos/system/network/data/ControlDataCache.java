/*
 * Holds player input either for all players (id -1, with slots added by addPlayer) or for one
 * player (its own id, with its input at slot 0). copy merges another ControlData in and calls
 * setUpdated. write and read handle each list as index-prefixed entries ending at -1, and removed
 * slots are skipped.
 */
package net.talbenix.craftalos.system.network.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.talbenix.glui.amount.FastSerializable;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.UpdateFlagData;
import net.talbenix.glui.system.OperationEvent;

public class ControlDataCache extends UpdateFlagData implements ControlData, FastSerializable {

	private final int id;
	private final List<OperationEvent.KeyState> keyState = new ArrayList<>();
	private final List<MutVector> camerasAxis = new ArrayList<>();

	public ControlDataCache() {
		this.id = -1;
	}

	/**
	 * A single-player cache starts with its own slot at index 0.
	 */
	public ControlDataCache(int id) {
		this.id = id;
		addPlayer();
	}


	public void addPlayer() {
		keyState.add(new OperationEvent.KeyState());
		camerasAxis.add(new MutVector());
	}

	/**
	 * Nulls the slot instead of removing it, so later players keep their indexes. copy and write
	 * skip null slots, and reading into one throws.
	 */
	public void removePlayer(int id) {
		keyState.set(id, null);
		camerasAxis.set(id, null);
	}

	@Override
	public List<OperationEvent.KeyState> getKeyState() {
		return keyState;
	}

	@Override
	public List<MutVector> getCamerasAxis() {
		return camerasAxis;
	}

	/**
	 * Handles three cases. With the same negative id, it copies every non-null slot and needs at
	 * least as many slots here as upstream. With the same non-negative id, it copies slot 0. With
	 * a different id, it stores upstream's slot 0 at index upstream.getId(); for example, upstream
	 * id 2 fills slot 2.
	 */
	public void copy(ControlData upstream) {
		if (getId() == upstream.getId()) {
			if (getId() < 0) { // copy every player slot
				for (int i = 0; i < upstream.getCamerasAxis().size(); i++) {
					if (upstream.getCamerasAxis().get(i) == null)
						continue;
					getKeyState().get(i).set(upstream.getKeyState().get(i));
					getCamerasAxis().get(i).set(upstream.getCamerasAxis().get(i));
				}
			} else {
				getKeyState().get(0).set(upstream.getKeyState().get(0));
				getCamerasAxis().get(0).set(upstream.getCamerasAxis().get(0));
			}
		} else { // store the single upstream slot at its id
			getKeyState().get(upstream.getId()).set(upstream.getKeyState().get(0));
			getCamerasAxis().get(upstream.getId()).set(upstream.getCamerasAxis().get(0));
		}
		setUpdated();
	}


	@Override
	public int getId() {
		return id;
	}

	@Override
	public void write(ObjectOutputStream os) throws IOException {
		writeKeyState(os);
		writeCameraAxis(os);
	}

	private void writeKeyState(ObjectOutputStream os) throws IOException {
		for (int i = 0; i < getKeyState().size(); i++) {
			if (getKeyState().get(i) == null)
				continue;
			// For example, slots [A, null, C] are written as 0, A, 2, C, -1.
			os.writeInt(i);
			getKeyState().get(i).write(os);
		}
		os.writeInt(-1);
	}

	private void writeCameraAxis(ObjectOutputStream os) throws IOException {
		for (int i = 0; i < getCamerasAxis().size(); i++) {
			if (getCamerasAxis().get(i) == null)
				continue;
			os.writeInt(i);
			getCamerasAxis().get(i).write(os);
		}
		os.writeInt(-1);
	}

	@Override
	public void read(ObjectInputStream is) throws IOException {
		readKey(is);
		readCameraAxis(is);
	}

	private void readKey(ObjectInputStream is) throws IOException {
		int id = is.readInt();
		while (id >= 0) {
			slot(getKeyState(), id).read(is);
			id = is.readInt();
		}
	}

	private void readCameraAxis(ObjectInputStream is) throws IOException {
		int id = is.readInt();
		while (id >= 0) {
			slot(getCamerasAxis(), id).read(is);
			id = is.readInt();
		}
	}

	/**
	 * Rejects an index past the end of the list, or at a removed slot, with IOException, so the
	 * reader must have added the same slots as the writer.
	 */
	private static <T> T slot(List<T> list, int id) throws IOException {
		if (id >= list.size() || list.get(id) == null)
			throw new IOException("invalid player index: " + id);
		return list.get(id);
	}

}
