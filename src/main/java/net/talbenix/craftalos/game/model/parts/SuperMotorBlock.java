/*
 * Builds a motor part as a 4 by 4 by 8 box, derives its center and inertia tensor from that box
 * and its weight, and supplies the voltage-to-torque curve used by the motor base class: power
 * grows linearly with voltage and loss fades with speed.
 */
package net.talbenix.craftalos.game.model.parts;

import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.Part;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.game.model.AbstractMotorBlock;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.model.BoxShape;

public class SuperMotorBlock extends AbstractMotorBlock {

    private static final double SPEED_VALTAGE_RATE = 100;
    private static final double SPEED_LOSS_RATE = 750;
    private static final double POWER_RATE = 1.2;
    private static final double INTERNAL_MOMENT = 750;

    /**
     * Eight corners spanning x 0..4, y 0..4, z -6..2, matching the 4, 4, 8 tensor dimensions and
     * the center at (2, 2, -2).
     */
    private static final float[] SHAPE = {
            0,  4, -6,	4,  4, -6,	4,  4,  2,	0,  4,  2,
            0,  0, -6,	4,  0, -6,	4,  0,  2,	0,  0,  2,
    };

    /**
     * Centered on the z = -6 face and one unit beyond it, with the joint axis along Z.
     */
    private static final Vector FIX_POS_PARENT_L = new MutVector().set(2, 2, -7);
    private static final Vector FIX_VEC_PARENT_L = Vector.Z_AXIS;

    public SuperMotorBlock(Machine machine, String ident, Part parent, Part child) {
        super(machine, ident, parent, child);

        this.setModel(new BoxShape(SHAPE, TextureEnum.FUNCTIONAL.getAsInfo()));
        ((BoxShape) getModel()).setTex(4, TextureEnum.FUNCTIONAL_SUPER_MOTOR.getAsInfo());
        ((BoxShape) getModel()).setTex(5, TextureEnum.FUNCTIONAL_SUPER_MOTOR.getAsInfo());

        this.setCenterLocal(new MutVector().set(2, 2, -2));

        setTensor(PhysicsObject.getBoxTensor(4, 4, 8, getWeight()));
    }

    @Override
    public int getWeight() {
        return 80;
    }

    @Override
    public double getInitialEndurance() {
        return 12;
    }

    @Override
    public double getInternalMoment() {
        return INTERNAL_MOMENT;
    }

    @Override
    protected double getPower(double voltage) {
        return voltage * POWER_RATE;
    }

    @Override
    protected double loss(double voltage, double speed) {
        // A linear damping term is subtracted after the clamp, so the result can change sign. For
        // example, voltage 10 and speed 0.2 give 10 - 0.0016·750 = 8.8, then 8.8 - 20 = -11.2.
        return loss2(voltage, speed) - SPEED_VALTAGE_RATE * speed;
    }

    private static double loss2(double voltage, double speed) {
        // The magnitude falls with the fourth power of speed and stops at zero, then takes the
        // voltage's sign back, so zero voltage yields zero.
        return Math.max(Math.abs(voltage) - speed * speed * speed * speed * SPEED_LOSS_RATE, 0d) * Math.signum(voltage);
    }

    @Override
    protected void calcParentFixPoint(MutVector fixPosParentG, MutVector fixVecParentG) {
        getModel().LocalToGlobalCoord(fixPosParentG, FIX_POS_PARENT_L);
        getModel().LocalToGlobal(fixVecParentG, FIX_VEC_PARENT_L);
    }

    @Override
    public String getFactoryName() {
        return "SUPER MOTOR";
    }
}
