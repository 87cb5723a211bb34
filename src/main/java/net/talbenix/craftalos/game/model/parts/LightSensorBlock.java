/*
 * Estimates the brightness seen in front of the block. It casts a ray from just outside the z=0
 * face along the reversed local Z axis into the world model, takes the luma of the hit face's
 * colour and divides it by the squared distance plus one.
 */
package net.talbenix.craftalos.game.model.parts;

import java.awt.Color;

import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.game.model.FunctionalBlock;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.model.BoxShape;
import net.talbenix.glui.model.utils.RayCast;

public class LightSensorBlock extends FunctionalBlock {

    private static final float[] SHAPE = new float[]{
            0, 2, 0, 2, 2, 0, 2, 2, 2, 0, 2, 2,
            0, 0, 0, 2, 0, 0, 2, 0, 2, 0, 0, 2
    };

    private final Machine machine;
    private final Vector posLocal;
    private final MutVector pos = new MutVector();
    private final MutVector axis = new MutVector();

    public LightSensorBlock(Machine machine, String ident) {
        super(ident);
        this.machine = machine;
        setModel(new BoxShape(SHAPE, TextureEnum.FUNCTIONAL.getAsInfo()));
        ((BoxShape) getModel()).setTex(4, TextureEnum.FUNCTIONAL_LIGHT.getAsInfo());
        ((BoxShape) getModel()).setTex(5, TextureEnum.FUNCTIONAL_LIGHT.getAsInfo());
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
        // Only surfaces within 200 units count.
        RayCast cast = new RayCast(pos, axis, 200);
        RayCast.CastResult result = cast.cast(machine.getWorld().getModel());
        // A miss reads 0, the same as a black surface.
        if (result == null) return 0;
        Color c = result.shape.getFaceColor(result.faceIndex);
        // Rec. 601 luma weights give 0..255 for 8-bit colour channels.
        double d = 0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue();
        // Dividing by (dist+1)^2 keeps a touching surface at full value. For example, white (255)
        // at distance 1 gives 255/4 = 63.75.
        d /= (result.dist + 1) * (result.dist + 1);
        return d;
    }

    @Override
    public String getFactoryName() {
        return "LIGHT SENSOR";
    }

}
