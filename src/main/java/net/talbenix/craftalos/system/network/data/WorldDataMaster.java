/*
 * Wraps a World and the shared list of player machines to expose per-frame game state to the
 * networking code. frame advances the world and a frame counter, and addPlayer and removePlayer
 * keep list slots aligned with player ids. The getters build per-slot camera and state lists in
 * which removed slots yield null.
 */
package net.talbenix.craftalos.system.network.data;

import java.util.List;
import java.util.stream.Collectors;

import net.talbenix.craftalos.game.GameCamera;
import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.MachineState;
import net.talbenix.craftalos.game.entity.Entity;
import net.talbenix.craftalos.system.World;
import net.talbenix.glui.model.CoordinateSystem;
import net.talbenix.glui.model.Model;

public class WorldDataMaster implements WorldData {
    /**
     * Number of frames stepped, exposed through getCnt.
     */
    private int cnt = 0;
    private final World world;
    private final List<Machine> machineList;
    private float fps;

    public WorldDataMaster(final World world, final List<Machine> machineList) {
        this.world = world;
        this.machineList = machineList;
    }

    public void frame(double fps) {
        world.frame();
        cnt++;
        // Stored as five times the measured rate; for example, 60 fps is reported as 300.
        this.fps = (float) fps * 5f;
    }

    public Model getModel() {
        return world.getModel();
    }

    /**
     * Reads and clears the world's flag in one call, so each model change is reported once.
     */
    public boolean getAndResetModelChanged() {
        boolean rtn = world.isModelChanged();
        world.resetModelChanged();
        return rtn;
    }

    /**
     * Slots are nulled, never removed, so the size is the index the next added machine takes;
     * after three joins and one leave the size is still 3, so the next id is 3.
     */
    public int getNextId() {
        return machineList.size();
    }

    /**
     * The world is laid out, its map program run and coordinates confirmed before every coordinate
     * system's changed flag is cleared; the machine is appended last, so its index equals the
     * earlier getNextId.
     */
    public void addPlayer(Machine machine) {
        world.addPlayerMachine(machine);
        world.initCoordinateAndBound();
        world.runMapProgram();
        world.getModel().callConfirmCoordinate();
        world.getCSList().forEach(cs -> cs.setChangedToFalse());
        machineList.add(machine);
    }

    public void removePlayer(int id) {
        Machine machine = machineList.get(id);
        machine.resetEndurance();
        world.removePlayerMachine(machine);

        // Nulling instead of removing keeps later players' indices stable.
        machineList.set(id, null);
    }

    @Override
    public int getCnt() {
        return cnt;
    }

    @Override
    public List<CoordinateSystem> getCSList() {
        return world.getCSList();
    }

    @Override
    public List<Entity> getEntities() {
        return world.getEntityList();
    }

    @Override
    public List<GameCamera> getCameras() {
        // Null slots stay as null entries so that list positions match player ids.
        return machineList.stream().map(m -> m != null ? m.getCamera() : null).collect(Collectors.toList());
    }

    @Override
    public List<MachineState> getMachineStates() {
        return machineList.stream().map(m -> m != null ? m.getState() : null).collect(Collectors.toList());
    }

    @Override
    public float getServerFps() {
        return fps;
    }

}
