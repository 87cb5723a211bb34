/*
 * A 2-unit cube sensor part that reports how fast its part moves along the block's facing
 * direction, the local -Z axis converted to global coordinates. getValue reuses the axis field as
 * a scratch vector. It takes the dot product of that direction with the motion getPart().getMove
 * returns at the block's centre and multiplies the result by 100.
 */
package net.talbenix.craftalos.game.model.parts;

import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.game.model.FunctionalBlock;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.model.BoxShape;

public class SpeedSensorBlock extends FunctionalBlock {

	private static final float[] SHAPE = { 0, 2, 0, 2, 2, 0, 2, 2, 2, 0, 2, 2, 0, 0, 0, 2, 0, 0, 2, 0, 2, 0, 0, 2 };

	private final MutVector axis = new MutVector();

	public SpeedSensorBlock(String ident) {
		super(ident);
		setModel(new BoxShape(SHAPE, TextureEnum.FUNCTIONAL.getAsInfo()));
		((BoxShape) getModel()).setTex(0, TextureEnum.FUNCTIONAL_SPEED.getAsInfo());
		((BoxShape) getModel()).setTex(1, TextureEnum.FUNCTIONAL_SPEED.getAsInfo());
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
		getModel().LocalToGlobal(axis, Vector.Z_AXIS);
		// Reversing the axis makes motion toward local -Z read as positive.
		axis.reverse();
		return 100 * Vector.Dot(getPart().getMove(getCenter()), axis);
	}

	@Override
	public String getFactoryName() {
		return "SPEED SENSOR";
	}

}
