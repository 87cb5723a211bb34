/*
 * Reports the signed angle, in degrees, between the block's outward negative-Z direction and the
 * machine's camera axis, measured around the block's own Y axis. getValue moves the local axes to
 * global coordinates in reused scratch vectors. It flattens the face direction and the camera axis
 * into the plane orthogonal to Y, measures the angle about Y, and negates it.
 */
package net.talbenix.craftalos.game.parts;

import net.talbenix.craftalos.game.FunctionalBlock;
import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.model.BoxShape;

public class MouseAxisBlock extends FunctionalBlock {
	private static final float[] SHAPE = { 0, 2, 0, 2, 2, 0, 2, 2, 2, 0, 2, 2, 0, 0, 0, 2, 0, 0, 2, 0, 2, 0, 0, 2 };
	private final Machine machine;
	private final MutVector cameraAxis = new MutVector();
	private final MutVector axisZ = new MutVector();
	private final MutVector axisY = new MutVector();

	public MouseAxisBlock(Machine machine,String ident) {
		super(ident);
		this.machine = machine;
		setModel(new BoxShape(SHAPE, TextureEnum.FUNCTIONAL.getAsInfo()));
		((BoxShape) getModel()).setTex(0, TextureEnum.FUNCTIONAL_MOUSE.getAsInfo());
		((BoxShape) getModel()).setTex(1, TextureEnum.FUNCTIONAL_MOUSE.getAsInfo());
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
		// Removing the Y components first ignores tilt along Y, so only the turn about the block's
		// Y axis counts.
		axisZ.reverse().toOrthogonal(axisY);
		cameraAxis.set(machine.getCameraAxis()).toOrthogonal(axisY);
		return -Math.toDegrees(Vector.angle(axisZ, cameraAxis, axisY));
	}
}
