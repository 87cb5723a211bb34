/*
 * Reports a part's velocity along the sensor's facing as a value for machine logic. getValue turns
 * the block's local Z axis into world space, flips it, and projects the part's motion at the block
 * center onto it, scaled by 100.
 */
package net.talbenix.craftalos.game.parts;

import net.talbenix.craftalos.game.FunctionalBlock;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.model.BoxShape;

public class SpeedSensorBlock extends FunctionalBlock {
	private static final float[] SHAPE = {0, 2, 0, 2, 2, 0, 2, 2, 2, 0, 2, 2, 0, 0, 0, 2, 0, 0, 2, 0, 2, 0, 0, 2};
	/**
	 * Scratch vector, overwritten on each getValue call.
	 */
	private final MutVector axis = new MutVector();
	public SpeedSensorBlock(final String ident) {
		super(ident);
		setModel(new BoxShape(SHAPE, TextureEnum.FUNCTIONAL.getAsInfo()));
		((BoxShape)getModel()).setTex(0, TextureEnum.FUNCTIONAL_SPEED.getAsInfo());
		((BoxShape)getModel()).setTex(1, TextureEnum.FUNCTIONAL_SPEED.getAsInfo());
		setCenterLocal(new MutVector().set(1, 1, 1));
		setTensor(PhysicsObject.getBoxTensor(2, 2, 2, getWeight()));
	}
	@Override
	public String getPrefix()
		{ return "SENSOR_"; }
	@Override
	public int getWeight()
		{ return 2; }
	@Override
	public double getInitialEndurance()
		{ return 4; }
	@Override
	protected double getValue() {
        getModel().LocalToGlobal(axis, Vector.Z_AXIS);
        // Reversed so that motion toward local negative Z reads as positive.
        axis.reverse();
        return 100d * Vector.Dot(getPart().getMove(getCenter()), axis);
	}
}
