/*
 * Validates a machine's block layout by rasterising each leaf model's bound into a 72-cell cube
 * occupancy grid, failing when a cell lies outside the grid or is already taken. It then
 * flood-fills the grid to require a single connected region. check() tests the whole machine, then
 * the root part alone, then each connection block with its child part, rebuilding the grid for
 * each pass. The grid and error message are shared fields, so getMessage reports the step that
 * failed.
 */
package net.talbenix.craftalos.game;

import net.talbenix.craftalos.game.model.Block;
import net.talbenix.craftalos.game.model.ConnectionBlock;
import net.talbenix.craftalos.game.model.FunctionalBlock;
import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.model.utils.Bound;

public class MachineChecker {

	private static final int MAX_SIZE = 72;

	private final Machine machine;

	private String message = "";

	private boolean[][][] map;

	public MachineChecker(Machine m) {
		this.machine = m;
	}

	public boolean check(Model block) {
		// The machine is marked first with its result ignored, so only the given block's range or
		// overlap errors decide the answer.
		map = new boolean[MAX_SIZE][MAX_SIZE][MAX_SIZE];
		checkAndSet(machine.getModel());
		return checkAndSet(block);
	}

	public boolean check() {
		message = "";
		map = new boolean[MAX_SIZE][MAX_SIZE][MAX_SIZE];
		machine.getModel().callConfirmCoordinate();
		machine.getModel().setBound();
		if (!checkAndSet(machine.getModel())) {
			return false;
		}
		if (!checkFloating()) {
			return false;
		}
		if (!checkParts(null, machine.getRootPart())) {
			return false;
		}
		for (FunctionalBlock fb : machine.getFunctionalBlocks()) {
			if (fb instanceof ConnectionBlock) {
				ConnectionBlock cb = (ConnectionBlock) fb;
				if (!checkParts(cb, cb.getChild())) {
					return false;
				}
			}
		}
		return true;
	}

	private boolean checkParts(ConnectionBlock c, Part part) {
		// A fresh grid means each part, plus the connection block it hangs from, must be connected
		// on its own.
		map = new boolean[MAX_SIZE][MAX_SIZE][MAX_SIZE];
		if (c != null) {
			checkAndSet(c.getModel());
		}
		for (Block b : part.getAllBlocks()) {
			checkAndSet(b.getModel());
		}
		return checkFloating();
	}

	// fails if the occupied cells form more than one connected region
	private boolean checkFloating() {
		boolean first = true;
		for (int x = 0; x < MAX_SIZE; x++) {
			for (int y = 0; y < MAX_SIZE; y++) {
				for (int z = 0; z < MAX_SIZE; z++) {
					if (map[x][y][z]) {
						if (!first) {
							message = StringManager.lang.machineErrorFloatingBlock();
							return false;
						}
						first = false;
						// The first occupied cell seeds a flood fill that clears its whole region,
						// so any cell still set later belongs to a second region.
						deleteRec(x, y, z);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Only the six face neighbours are followed, so blocks touching at an edge or corner count as
	 * separate.
	 */
	private void deleteRec(int x, int y, int z) {
		if (x < 0 || x >= MAX_SIZE
				|| y < 0 || y >= MAX_SIZE
				|| z < 0 || z >= MAX_SIZE) {
			return;
		}
		if (!map[x][y][z]) {
			return;
		}
		map[x][y][z] = false;
		deleteRec(x - 1, y, z);
		deleteRec(x + 1, y, z);
		deleteRec(x, y - 1, z);
		deleteRec(x, y + 1, z);
		deleteRec(x, y, z - 1);
		deleteRec(x, y, z + 1);
	}

	private boolean checkAndSet(Model m) {
		if (m instanceof ModelGroup) {
			for (Object c : ((ModelGroup) m).getAllChildren()) {
				if (!checkAndSet((Model) c)) {
					return false;
				}
			}
			return true;
		} else {
			Bound b = m.getBound();
			// Rounded bounds with an exclusive max: minX 0.4 and maxX 2.6 give cells 0, 1 and 2.
			for (int x = (int) Math.round(b.getMinX());
					x < (int) Math.round(b.getMaxX());
					x++) {
				for (int y = (int) Math.round(b.getMinY());
						y < (int) Math.round(b.getMaxY());
						y++) {
					for (int z = (int) Math.round(b.getMinZ());
							z < (int) Math.round(b.getMaxZ());
							z++) {
						if (!checkAndSet(x, y, z)) {
							return false;
						}
					}
				}
			}
			return true;
		}
	}

	private boolean checkAndSet(int x, int y, int z) {
		// x and z are centred on the origin, y starts at the ground
		x += MAX_SIZE / 2;
		z += MAX_SIZE / 2;
		if (x < 0 || x >= MAX_SIZE
				|| y < 0 || y >= MAX_SIZE
				|| z < 0 || z >= MAX_SIZE) {
			message = StringManager.lang.machineErrorOutOfRange();
			return false;
		}
		// An already set cell means two blocks overlap.
		if (map[x][y][z]) {
			message = StringManager.lang.machineErrorBlockInterfere();
			return false;
		} else {
			map[x][y][z] = true;
			return true;
		}
	}

	public String getMessage() {
		return message;
	}
}
