/*
 * Splits a model tree into a uniform grid of cells on the X/Z plane so touch tests and drawing
 * visit only nearby cells. make measures the source bounds, files each small child under the cell
 * holding its bound's center, puts oversized children in a separate others group, then divides and
 * fixes every group. putDrawData uses the camera and distance last given to setCamera and
 * setDrawDistance, taking a square of cells around the camera minus those behind it; onTouchTest
 * takes cells overlapping the tested bound. A grid size of zero falls back to the plain group
 * behaviour.
 */
package net.talbenix.glui.system.utils;

import java.util.Collection;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.display.DualDrawData;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.model.utils.Bound;
import net.talbenix.glui.model.utils.TouchInfo;

public class GridModelGroup extends ModelGroup {
    private static final long serialVersionUID = -5092088045655715792L;
    private final transient double gridSize;
    private final transient double mapMinX;
    private final transient double mapMinZ;
    private final transient ModelGroup others;
    /**
     * Rectangular grid indexed [x cell][z cell]; empty cells are null, and isInside relies on
     * every row having grid[0].length entries.
     */
    private final transient ModelGroup[][] grid;
    private transient double drawDistance;

    private final transient MutVector center = new MutVector();
    private final transient MutVector direction = new MutVector();

    private GridModelGroup(ModelGroup[][] grid, ModelGroup others, double gridSize, double mapMinX, double mapMinZ) {
        this(true, grid, others, gridSize, mapMinX, mapMinZ);
    }

    private GridModelGroup(boolean isVisible, ModelGroup[][] grid, ModelGroup others, double gridSize, double mapMinX,
            double mapMinZ) {
        super(isVisible);
        this.grid = grid;
        this.others = others;
        this.gridSize = gridSize;
        this.mapMinX = mapMinX;
        this.mapMinZ = mapMinZ;
    }

    public void setDrawDistance(double drawDistance) {
        this.drawDistance = drawDistance;
    }

    public void setCamera(Vector center, Vector direction) {
        this.center.set(center);
        // Kept at length 1 so the dot product in putDrawData compares directions only.
        this.direction.set(direction).toOrthogonal(Vector.Y_AXIS).resize(1);
    }

    @Override
    protected void onTouchTest(Model m, Collection<TouchInfo> list) {
        if (gridSize == 0) {
            super.onTouchTest(m, list);
            return;
        }
        // Oversized models sit in no cell, so others is always tested in full.
        others.touchTest(m, list);
        // Truncated offsets widened by one cell below and two above: gridSize 10 with bound
        // offsets 45..52 gives x cells 3 through 7; isInside drops any index outside the grid.
        int sx = (int) ((m.getBound().getMinX() - this.mapMinX) / gridSize) - 1;
        int ex = (int) ((m.getBound().getMaxX() - this.mapMinX) / gridSize) + 2;

        int sz = (int) ((m.getBound().getMinZ() - this.mapMinZ) / gridSize) - 1;
        int ez = (int) ((m.getBound().getMaxZ() - this.mapMinZ) / gridSize) + 2;

        for (int i = sx; i <= ex; i++) {
            for (int j = sz; j <= ez; j++) {
                if (isInside(i, j) && grid[i][j] != null) {
                    grid[i][j].touchTest(m, list);
                }
            }
        }
    }
    
    @Override
    public void putDrawData(DualDrawData data) {
        if (gridSize == 0) {
            super.putDrawData(data);
            return;
        }
        others.putDrawData(data);
        double cx = (center.getX() - mapMinX) / gridSize;
        // Square window in cell units: cx 5.5, gridSize 10 and drawDistance 20 give cells 3
        // through 8.
        int sx = (int) (cx - drawDistance / gridSize);
        int ex = (int) (cx + drawDistance / gridSize) + 1;

        double cz = (center.getZ() - mapMinZ) / gridSize;
        int sz = (int) (cz - drawDistance / gridSize);
        int ez = (int) (cz + drawDistance / gridSize) + 1;

        MutVector buf = new MutVector();
        for (int i = sx; i <= ex; i++) {
            for (int j = sz; j <= ez; j++) {
                if (isInside(i, j) && grid[i][j] != null) {
                    // Cell center relative to the camera, shifted by one cell along the view
                    // direction, so cells beside the camera still pass.
                    buf.set(i + 0.5 - cx, 0, j + 0.5 - cz).add(direction, 1).resize(1);
                    // Both vectors have length 1, so a dot above 0.5 keeps cells within 60 degrees
                    // of the view direction.
                    if (Vector.Dot(buf, direction) > 0.5) {
                        grid[i][j].putDrawData(data);
                    }
                }
            }
        }
    }

    private boolean isInside(int x, int z) {
        return x >= 0 && x < grid.length && z >= 0 && z < grid[0].length;
    }

    public static GridModelGroup make(ModelGroup model, double gridSize) {
        model.callConfirmCoordinate();
        model.setBound();
        double mapMinX = model.getBound().getMinX();
        double mapMinZ = model.getBound().getMinZ();
        double mapWidth = model.getBound().getWidth();
        double mapDepth = model.getBound().getDepth();

        // The extra cell per axis covers the far edge: width 100 and gridSize 30 give 4 columns,
        // indices 0 to 3.
        ModelGroup[][] grid = new ModelGroup[(int) (mapWidth / gridSize) + 1][(int) (mapDepth / gridSize) + 1];

        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[0].length; j++) {
                grid[i][j] = new ModelGroup();
            }
        }
        ModelGroup others = new ModelGroup();
        GridModelGroup group = new GridModelGroup(grid, others, gridSize, mapMinX, mapMinZ);
        model.getAllChildren().stream().forEach(m -> {
            Bound b = m.getBound();
            // Anything wider or deeper than two cells goes to others; smaller models go into one
            // cell by their bound's center and may extend into neighbouring cells.
            if (b.getWidth() > gridSize * 2 || b.getDepth() > gridSize * 2) {
                others.addModels(m);
            } else {
                Vector c = b.getCenter();
                grid[(int) ((c.getX() - mapMinX) / gridSize)][(int) ((c.getZ() - mapMinZ) / gridSize)].addModels(m);
            }
        });
        
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[0].length; j++) {
                // Empty cells become null so both lookups skip them; non-empty ones are divided
                // and added as children of the returned group.
                if (grid[i][j].getAllChildren().isEmpty()) {
                    grid[i][j] = null;
                } else {
                    ModelDivider.divide(grid[i][j]);
                    group.addModels(grid[i][j]);
                }
            }
        }
        
        ModelDivider.divide(group);
        
        if (!others.getAllChildren().isEmpty()) {
            ModelDivider.divide(others);
            group.addModels(others);
        }
        
        group.fix();
        others.fix();
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[0].length; j++) {
                if (grid[i][j] != null) {
                    grid[i][j].fix();
                }
            }
        }
        return group;
    }
}
