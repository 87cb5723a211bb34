/*
 * Applies each non-null slot of incoming ControlData to the machine at the same index in the
 * shared list. That list must hold a machine for every such index.
 */
package net.talbenix.craftalos.system.network.data;

import java.util.List;

import net.talbenix.craftalos.game.Machine;

public class ControlDataMaster {

	private final List<Machine> machineList;

	public ControlDataMaster(List<Machine> machineList) {
		this.machineList = machineList;
	}

	public void copy(ControlData upstream) {
		for (int i = 0; i < upstream.getCamerasAxis().size(); i++) {
			if (upstream.getCamerasAxis().get(i) == null)
				continue;
			machineList.get(i).setKeyState(upstream.getKeyState().get(i));
			machineList.get(i).setCameraAxis(upstream.getCamerasAxis().get(i));
		}
	}

}
