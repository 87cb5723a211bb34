/*
 * Defines a 2x2x2 camera block that, on a nonzero control value, aims the machine's camera from a
 * point half a unit toward local -Z from its centre. The camera looks along the reversed local Z
 * axis, with local Y as up. Direction and up vectors are smoothed by averaging each new value with
 * the buffered one before calling setCamera.
 */
package net.talbenix.craftalos.game.parts;

import net.talbenix.craftalos.game.FunctionalBlock;
import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.model.BoxShape;

public class CameraBlock extends FunctionalBlock {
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
	
	private final Machine machine;
	private final Vector posLocal;
	private final MutVector pos = new MutVector();
	private final MutVector axis = new MutVector();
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
		// Centre (1,1,1) moved 0.5 along -Z gives (1,1,0.5).
		posLocal = new MutVector().set(getCenterLocal()).add(Vector.Z_AXIS, -0.5);
	}
	
	@Override
	protected void setValue(double value) {
		if (value != 0) {
			getModel().LocalToGlobalCoord(pos, posLocal);
			getModel().LocalToGlobal(axis, Vector.Z_AXIS);
			// Reversed so the view faces out through the -Z side, where pos sits.
			axis.reverse();
			getModel().LocalToGlobal(top, Vector.Y_AXIS);
			// Averaging halves the remaining gap on each call. Moving from 0 toward 1, the buffer
			// goes 0.5, 0.75, 0.875.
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
}
