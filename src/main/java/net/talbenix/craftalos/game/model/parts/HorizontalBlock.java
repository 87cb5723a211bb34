/*
 * Builds a 2x2x2 sensor block that reports how far the block is rolled around its own Z axis, in
 * degrees. getValue fills reusable vectors with the block's world Z and Y axes and a reference up
 * vector, then measures the angle between them.
 */
package net.talbenix.craftalos.game.model.parts;

import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.game.model.FunctionalBlock;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.model.BoxShape;

public class HorizontalBlock extends FunctionalBlock {

    private static final float[] SHAPE = new float[]{
            0, 2, 0, 2, 2, 0, 2, 2, 2, 0, 2, 2,
            0, 0, 0, 2, 0, 0, 2, 0, 2, 0, 0, 2
    };

    private final MutVector axisZ = new MutVector();
    private final MutVector axisY = new MutVector();
    private final MutVector axisGY = new MutVector();

    public HorizontalBlock(Machine machine, String ident) {
        super(ident);
        setModel(new BoxShape(SHAPE, TextureEnum.FUNCTIONAL.getAsInfo()));
        ((BoxShape) getModel()).setTex(4, TextureEnum.FUNCTIONAL_HORIZONTAL.getAsInfo());
        ((BoxShape) getModel()).setTex(5, TextureEnum.FUNCTIONAL_HORIZONTAL.getAsInfo());
        setCenterLocal(new MutVector().set(1, 1, 1));
        setTensor(PhysicsObject.getBoxTensor(2, 2, 2, getWeight()));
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
        getModel().LocalToGlobal(axisZ, Vector.Z_AXIS);
        getModel().LocalToGlobal(axisY, Vector.Y_AXIS);
        // World Y is made orthogonal to the block's Z axis, giving the level "up" direction for
        // the block's current facing. The angle is measured about Z from the block's Y to that
        // direction, then negated and converted to degrees, so an upright block reads 0.
        return -Math.toDegrees(Vector.angle(axisY, axisGY.set(Vector.Y_AXIS).toOrthogonal(axisZ), axisZ));
    }

    @Override
    public String getFactoryName() {
        return "HORIZONTAL SENSOR";
    }

}
