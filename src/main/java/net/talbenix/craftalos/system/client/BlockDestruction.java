/*
 * Immutable record of one model id and whether that model should become visible (repair) or
 * hidden.
 */
package net.talbenix.craftalos.system.client;

class BlockDestruction {
	private final int id;
	private final boolean isRepair;

	public BlockDestruction(int id, boolean isRepair) {
		this.id = id;
		this.isRepair = isRepair;
	}

	public int getId() {
		return id;
	}

	public boolean isRepair() {
		return isRepair;
	}
}
