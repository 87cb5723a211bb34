/*
 * Validates a machine's shape on a cubic occupancy grid of 72 cells per side. The bounding box of
 * each leaf model is turned into unit cells, failing when a cell lies outside the grid or is
 * already taken. Full validation then flood-fills to require one connected piece for the whole
 * machine, for the root part, and for each connection block together with its child part,
 * rebuilding the grid for each test. The reason for the last failure is kept in message for
 * getMessage.
 */
package net.talbenix.craftalos.game.system;

import net.talbenix.craftalos.game.Block;
import net.talbenix.craftalos.game.ConnectionBlock;
import net.talbenix.craftalos.game.FunctionalBlock;
import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.Part;
import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.model.utils.Bound;

import java.util.ArrayDeque;

public class MachineChecker {
    /**
     * Grid edge in cells; x and z are shifted by half of it, so accepted cells are -36..35 on x
     * and z and 0..71 on y.
     */
    private static final int MAX_SIZE = 72;

    private final Machine machine;
    /**
     * Reallocated by every check; checkFloating and deleteRec clear cells from it as they go.
     */
    private boolean[][][] map;
    private String message;

    /**
     * 
     * @param machine target machine
     */
    public MachineChecker(Machine machine) {
        this.machine = machine;
        message = "";
    }

    /**
     * Check before place block.
     * 
     * @param block block to place
     * @return true to valid
     */
    public boolean check(Model block) {
        // The machine's own cells are marked with the result ignored, so only the new block can
        // fail, by leaving the grid or overlapping; message is not reset here and keeps the reason
        // of the last failure.
        map = new boolean[MAX_SIZE][MAX_SIZE][MAX_SIZE];
        checkAndSet(machine.getModel());
        if (!checkAndSet(block)) {
            return false;
        }
        return true;
    }

    /**
     * validity check
     * 
     * @return true if machine can be valid
     */
    public boolean check() {
        message = "";
        map = new boolean[MAX_SIZE][MAX_SIZE][MAX_SIZE];
        // Coordinates and bounds are refreshed first because checkAndSet reads getBound.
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
        // Each ConnectionBlock's child part is tested together with the connector, so the part
        // must touch it.
        for (FunctionalBlock fb : machine.getFunctionalBlocks()) {
            if (fb instanceof ConnectionBlock) {
                ConnectionBlock cb = (ConnectionBlock)fb;
                if (!checkParts(cb, cb.getChild())) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean checkParts(ConnectionBlock c, Part p) {
        // A fresh grid holds only this part and its connector, so other blocks cannot bridge a
        // gap; overlap results are ignored here because check() already rejected overlaps.
        map = new boolean[MAX_SIZE][MAX_SIZE][MAX_SIZE];
        if (c != null) {
            checkAndSet(c.getModel());
        }
        for (Block b : p.getAllBlocks()) {
            checkAndSet(b.getModel());
        }
        return checkFloating();
    }

    /**
     * The first occupied cell in scan order seeds a flood fill that clears its whole piece, and
     * any occupied cell met after that belongs to a second piece. Example: cells (0,0,0) and
     * (2,0,0) with (1,0,0) empty fail, while (0,0,0) and (1,0,0) pass. An empty grid passes.
     */
    private boolean checkFloating() {
        boolean first = true;
        for (int x = 0; x < MAX_SIZE; x++) {
            for (int y = 0; y < MAX_SIZE; y++) {
                for (int z = 0; z < MAX_SIZE; z++) {
                    if (!map[x][y][z]) {
                        continue;
                    }
                    if (!first) {
                        message = StringManager.lang.machineErrorFloatingBlock();
                        return false;
                    }
                    first = false;
                    deleteRec(x, y, z);
                }
            }
        }
        return true;
    }

    /**
     * Uses an explicit stack rather than recursion, since one piece may span up to 72³ cells.
     * Neighbours are pushed unchecked and filtered when popped; only the six face neighbours
     * count, so blocks touching only at an edge or corner stay separate.
     */
    private void deleteRec(int x, int y, int z) {
        ArrayDeque<int[]> stack = new ArrayDeque<int[]>();
        stack.push(new int[] {x, y, z});
        while (!stack.isEmpty()) {
            int[] c = stack.pop();
            int cx = c[0];
            int cy = c[1];
            int cz = c[2];
            if (cx < 0 || cx >= MAX_SIZE || cy < 0 || cy >= MAX_SIZE || cz < 0 || cz >= MAX_SIZE) {
                continue;
            }
            if (!map[cx][cy][cz]) {
                continue;
            }
            map[cx][cy][cz] = false;
            stack.push(new int[] {cx - 1, cy, cz});
            stack.push(new int[] {cx + 1, cy, cz});
            stack.push(new int[] {cx, cy - 1, cz});
            stack.push(new int[] {cx, cy + 1, cz});
            stack.push(new int[] {cx, cy, cz - 1});
            stack.push(new int[] {cx, cy, cz + 1});
        }
    }

    private boolean checkAndSet(Model model) {
        if (model instanceof ModelGroup) {
            for (Model child : ((ModelGroup)model).getAllChildren()) {
                if (!checkAndSet(child)) {
                    return false;
                }
            }
            return true;
        }
        Bound b = model.getBound();
        // Cells run from the rounded minimum up to, but not including, the rounded maximum: a box
        // from 0.0 to 2.0 on x marks cells 0 and 1.
        for (int x = (int)Math.round(b.getMinX()); x < (int)Math.round(b.getMaxX()); x++) {
            for (int y = (int)Math.round(b.getMinY()); y < (int)Math.round(b.getMaxY()); y++) {
                for (int z = (int)Math.round(b.getMinZ()); z < (int)Math.round(b.getMaxZ()); z++) {
                    if (!checkAndSet(x, y, z)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private boolean checkAndSet(int x, int y, int z) {
        x += MAX_SIZE/2;
        z += MAX_SIZE/2;
        if (x < 0 || x >= MAX_SIZE || y < 0 || y >= MAX_SIZE || z < 0 || z >= MAX_SIZE) {
            message = StringManager.lang.machineErrorOutOfRange();
            return false;
        }
        // The first overlapped cell stops marking; cells marked before it stay set.
        if (map[x][y][z]) {
            message = StringManager.lang.machineErrorBlockInterfere();
            return false;
        }
        map[x][y][z] = true;
        return true;
    }

    /**
     * 
     * @return last message
     */
    public String getMessage() {
        return message;
    }
}
