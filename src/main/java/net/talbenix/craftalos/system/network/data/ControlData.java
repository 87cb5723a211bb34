/*
 * Player input indexed by slot (key states and camera axes), plus the id of the holder.
 */
package net.talbenix.craftalos.system.network.data;

import java.util.List;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.system.OperationEvent;

public interface ControlData {

	public int getId();

	public List<MutVector> getCamerasAxis();
	public List<OperationEvent.KeyState> getKeyState();

}
