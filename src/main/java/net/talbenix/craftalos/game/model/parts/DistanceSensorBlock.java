/*
 * Measures distance by casting a ray from just outside the block's z=0 face along its reversed
 * local Z axis into the world model. The constructor fixes the local ray origin once. Each
 * getValue call converts the origin and direction to world coordinates in reusable vectors before
 * casting.
 */
package net.talbenix.craftalos.game.model.parts;

import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.game.model.FunctionalBlock;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.model.BoxShape;
import net.talbenix.glui.model.utils.RayCast;

public class DistanceSensorBlock extends FunctionalBlock {

    private static final float[] SHAPE = new float[]{
            0, 2, 0, 2, 2, 0, 2, 2, 2, 0, 2, 2,
            0, 0, 0, 2, 0, 0, 2, 0, 2, 0, 0, 2
    };

    private final Machine machine;
    private final Vector posLocal;
    private final MutVector pos = new MutVector();
    private final MutVector axis = new MutVector();

    public DistanceSensorBlock(Machine machine, String ident) {
        super(ident);
        this.machine = machine;
        setModel(new BoxShape(SHAPE, TextureEnum.FUNCTIONAL.getAsInfo()));
        ((BoxShape) getModel()).setTex(4, TextureEnum.FUNCTIONAL_DISTANCE.getAsInfo());
        ((BoxShape) getModel()).setTex(5, TextureEnum.FUNCTIONAL_DISTANCE.getAsInfo());
        setCenterLocal(new MutVector().set(1, 1, 1));
        setTensor(PhysicsObject.getBoxTensor(2, 2, 2, getWeight()));
        // The origin lies at (1,1,-0.01), a hundredth of a unit past the z=0 face.
        posLocal = new MutVector().set(getCenterLocal()).add(Vector.Z_AXIS, -1.01);
    }

    @Override
    public String getPrefix() {
        return "SENSOR_";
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
    protected double getValue() {
        getModel().LocalToGlobal(axis, Vector.Z_AXIS);
        axis.reverse();
        getModel().LocalToGlobalCoord(pos, posLocal);
        // Surfaces beyond 20000 units are not found.
        RayCast cast = new RayCast(pos, axis, 20000);
        RayCast.CastResult result = cast.cast(machine.getWorld().getModel());
        // A miss gives -1, which no hit can give because the distance is not negative.
        if (result == null) return -1;
        // The reported value is half the ray distance. For example, a hit at 10 units reads 5.
        return 0.5 * result.dist;
    }

    @Override
    public String getFactoryName() {
        return "DISTANCE SENSOR";
    }

}
