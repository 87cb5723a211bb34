/*
 * Defines a 2x2x2 sensor whose value is the distance to the world geometry along its local -Z
 * axis. Each read casts a fresh ray of length 20000 from just outside the -Z face against the
 * world model. It returns half the hit distance, or -1 when nothing is hit.
 */
package net.talbenix.craftalos.game.parts;

import net.talbenix.craftalos.game.FunctionalBlock;
import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.model.BoxShape;
import net.talbenix.glui.model.utils.RayCast;

public class DistanceSensorBlock extends FunctionalBlock {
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
	
	public DistanceSensorBlock(Machine machine, String ident) {
		super(ident);
		this.machine = machine;
		setModel(new BoxShape(SHAPE, TextureEnum.FUNCTIONAL.getAsInfo()));
		((BoxShape) getModel()).setTex(4, TextureEnum.FUNCTIONAL_DISTANCE.getAsInfo());
		((BoxShape) getModel()).setTex(5, TextureEnum.FUNCTIONAL_DISTANCE.getAsInfo());
		setCenterLocal(new MutVector().set(1, 1, 1));
		setTensor(PhysicsObject.getBoxTensor(2, 2, 2, getWeight()));
		// An offset of 1.01 from the centre puts the ray origin at z = -0.01, just past the box
		// face at z = 0.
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
		// Reversed so the ray points out through the -Z face, matching the origin offset.
		getModel().LocalToGlobal(axis, Vector.Z_AXIS);
		axis.reverse();
		getModel().LocalToGlobalCoord(pos, posLocal);
		RayCast cast = new RayCast(pos, axis, 20000);
		RayCast.CastResult result = cast.cast(machine.getWorld().getModel());
		// A hit at distance 30 returns 15.
		if (result == null) return -1;
		else return result.dist * 0.5;
	}
}
