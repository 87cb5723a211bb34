/*
 * Builds a 2x2x2 functional block that, when given a nonzero value, aims the machine's camera out
 * of its z=0 face along the block's reversed local Z axis. The constructor fixes the box shape,
 * textures, centre, inertia tensor and the camera's local position. Each setValue call converts
 * that position and the two axes to world coordinates in reusable vectors, blends the axes into
 * buffers kept between calls, and hands the result to the machine.
 */
package net.talbenix.craftalos.game.model.parts;

import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.game.model.FunctionalBlock;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.model.BoxShape;

public class CameraBlock extends FunctionalBlock {

    private final static float[] SHAPE = new float[]{
            0, 2, 0, 2, 2, 0, 2, 2, 2, 0, 2, 2,
            0, 0, 0, 2, 0, 0, 2, 0, 2, 0, 0, 2
    };

    private final Machine machine;
    private final Vector posLocal;
    private final MutVector pos = new MutVector();
    private final MutVector axis = new MutVector();
    /**
     * axisBuf and topBuf keep their value between setValue calls and act as running averages of
     * the view direction and up direction.
     */
    private final MutVector axisBuf = new MutVector();
    private final MutVector top = new MutVector();
    private final MutVector topBuf = new MutVector();

    public CameraBlock(Machine machine, String ident) {
        super(ident);
        this.machine = machine;
        setModel(new BoxShape(SHAPE, TextureEnum.FUNCTIONAL.getAsInfo()));
        ((BoxShape) getModel()).setTex(4, TextureEnum.FUNCTIONAL_CAMERA.getAsInfo());
        ((BoxShape) getModel()).setTex(5, TextureEnum.FUNCTIONAL_CAMERA.getAsInfo());
        setCenterLocal(new MutVector().set(1, 1, 1));
        setTensor(PhysicsObject.getBoxTensor(2, 2, 2, getWeight()));
        // The camera sits at (1,1,0.5), half a unit from the centre toward the z=0 face.
        posLocal = new MutVector().set(getCenterLocal()).add(Vector.Z_AXIS, -0.5);
    }

    @Override
    protected void setValue(double value) {
        // A zero value leaves the camera as it was.
        if (value != 0) {
            getModel().LocalToGlobalCoord(pos, posLocal);
            getModel().LocalToGlobal(axis, Vector.Z_AXIS);
            axis.reverse();
            getModel().LocalToGlobal(top, Vector.Y_AXIS);
            // Each call averages the stored direction with the new one, so older directions lose
            // half their weight per call. Example: stored (0,0,-1) and new (1,0,0) give
            // (0.5,0,-0.5).
            axisBuf.scale(1).add(axis).scale(0.5);
            topBuf.scale(1).add(top).scale(0.5);
            machine.setCamera(pos, axisBuf, topBuf);
        }
    }

    @Override
    public int getWeight() {
        return 2;
    }

    @Override
    public double getInitialEndurance() {
        return 4;
    }

    @Override
    public String getPrefix() {
        return "CAMERA_";
    }

    @Override
    public String getFactoryName() {
        return "CAMERA";
    }

}
