/*
 * World state read by WorldDataCache.copy: a frame counter, the server frame rate, coordinate
 * systems, entities, and per-player cameras and machine states indexed by slot.
 */
package net.talbenix.craftalos.system.network.data;

import java.util.List;

import net.talbenix.craftalos.game.GameCamera;
import net.talbenix.craftalos.game.MachineState;
import net.talbenix.craftalos.game.entity.Entity;
import net.talbenix.glui.model.CoordinateSystem;

public interface WorldData {

	public int getCnt();
	public float getServerFps();
	public List<CoordinateSystem> getCSList();
	public List<Entity> getEntities();
	public List<GameCamera> getCameras();
	public List<MachineState> getMachineStates();

}
