/*
 * A 2-unit cube motor part joining a parent and a child part, which gives the AbstractMotorBlock
 * base its weight, endurance, internal moment, power and loss curves and its fixing point.
 * getPower scales the input voltage by a constant rate. loss reduces the voltage by a term growing
 * with the fourth power of speed, clamped so it never flips the voltage's sign, and then subtracts
 * a term linear in speed. calcParentFixPoint writes a fixed local point and the local Z axis, both
 * converted to global coordinates, into the two vectors the caller passes in.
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

public class MotorBlock extends AbstractMotorBlock {

	private static final double SPEED_VALTAGE_RATE = 100;
	private static final double SPEED_LOSS_RATE = 75 * 100;
	private static final double POWER_RATE = 0.8999999999999999;
	private static final double INTERNAL_MOMENT = 500;
	private static final float[] SHAPE = { 0, 2, 0, 2, 2, 0, 2, 2, 2, 0, 2, 2, 0, 0, 0, 2, 0, 0, 2, 0, 2, 0, 0, 2 };

	/**
	 * This point is centred on the cube's z = 0 face and lies one unit outside it.
	 */
	private static final Vector FIX_POS_PARENT_L = new MutVector().set(1, 1, -1);
	private static final Vector FIX_VEC_PARENT_L = Vector.Z_AXIS;

	public MotorBlock(Machine machine, String ident, Part parent, Part child) {
		super(machine, ident, parent, child);
		setModel(new BoxShape(SHAPE, TextureEnum.FUNCTIONAL.getAsInfo()));
		((BoxShape) getModel()).setTex(4, TextureEnum.FUNCTIONAL_MOTOR.getAsInfo());
		((BoxShape) getModel()).setTex(5, TextureEnum.FUNCTIONAL_MOTOR.getAsInfo());
		setCenterLocal(new MutVector().set(1, 1, 1));
		// The tensor uses the constant weight of 5 for a 2 by 2 by 2 box centred at (1, 1, 1).
		setTensor(PhysicsObject.getBoxTensor(2, 2, 2, getWeight()));
	}

	@Override
	public int getWeight() {
		return 5;
	}

	@Override
	public double getInitialEndurance() {
		return 4;
	}

	@Override
	public double getInternalMoment() {
		return INTERNAL_MOMENT;
	}

	@Override
	protected double getPower(double volt) {
		return volt * POWER_RATE;
	}

	@Override
	protected double loss(double volt, double speed) {
		// Example: volt 10 and speed 0.1 give loss2 = 10 - 0.0001 * 7500 = 9.25, and subtracting
		// 0.1 * 100 leaves -0.75.
		return loss2(volt, speed) - speed * SPEED_VALTAGE_RATE;
	}

	private static double loss2(double volt, double speed) {
		// The max clamps the magnitude at zero once the speed term exceeds |volt|, and signum
		// restores the original sign; zero volt always yields 0.
		return Math.signum(volt) * Math.max(Math.abs(volt) - speed * speed * speed * speed * SPEED_LOSS_RATE, 0);
	}

	@Override
	protected void calcParentFixPoint(MutVector fixPosParentG, MutVector fixVecParentG) {
		getModel().LocalToGlobalCoord(fixPosParentG, FIX_POS_PARENT_L);
		getModel().LocalToGlobal(fixVecParentG, FIX_VEC_PARENT_L);
	}

	@Override
	public String getFactoryName() {
		return "MOTOR";
	}

}
