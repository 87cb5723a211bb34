/*
 * Defines a 2x2x2 sensor that reports the block's roll in degrees. It takes the angle, about the
 * block's Z axis, between its local Y axis and world Y made orthogonal to that Z axis, then flips
 * the sign.
 */
package net.talbenix.craftalos.game.parts;

import net.talbenix.craftalos.game.FunctionalBlock;
import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.model.BoxShape;

public class HorizontalBlock extends FunctionalBlock {
	private static final float[] SHAPE = {
		0, 2, 0,
		2, 2, 0,
		2, 2, 2,
		0, 2, 2,
		0, 0, 0,
		2, 0, 0,
		2, 0, 2,
		0, 0, 2
	};
	
	private final MutVector axisZ = new MutVector();
	private final MutVector axisY = new MutVector();
	private final MutVector axisGY = new MutVector();
	
	@SuppressWarnings("unused")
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
		// Shares the SENSOR_ prefix with DistanceSensorBlock.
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
		// axisGY is reset to world Y on every read, so no state carries over between calls.
		return -Math.toDegrees(Vector.angle(axisY, axisGY.set(Vector.Y_AXIS).toOrthogonal(axisZ), axisZ));
	}
}
