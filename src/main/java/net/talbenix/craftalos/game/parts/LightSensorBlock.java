/*
 * Measures brightness seen straight out of one face of the block. getValue casts a ray from just
 * outside the block along its local negative Z axis into the world model, then turns the colour of
 * the face it hits into a luma value that weakens with distance. The ray origin is fixed in local
 * coordinates once, and two scratch vectors are overwritten on every call.
 */
package net.talbenix.craftalos.game.parts;

import java.awt.Color;

import net.talbenix.craftalos.game.FunctionalBlock;
import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.model.BoxShape;
import net.talbenix.glui.model.utils.RayCast;

public class LightSensorBlock extends FunctionalBlock {
	private static final float[] SHAPE = { 0, 2, 0, 2, 2, 0, 2, 2, 2, 0, 2, 2, 0, 0, 0, 2, 0, 0, 2, 0, 2, 0, 0, 2 };
	private final Machine machine;
	private final Vector posLocal;
	private final MutVector pos = new MutVector();
	private final MutVector axis = new MutVector();

	public LightSensorBlock(Machine machine,String ident) {
		super(ident);
		this.machine = machine;
		setModel(new BoxShape(SHAPE, TextureEnum.FUNCTIONAL.getAsInfo()));
		((BoxShape) getModel()).setTex(4, TextureEnum.FUNCTIONAL_LIGHT.getAsInfo());
		((BoxShape) getModel()).setTex(5, TextureEnum.FUNCTIONAL_LIGHT.getAsInfo());
		setCenterLocal(new MutVector().set(1, 1, 1));
		setTensor(PhysicsObject.getBoxTensor(2, 2, 2, getWeight()));
		// Center (1,1,1) minus 1.01 along Z gives local z = -0.01, just past the z=0 face, so the
		// ray does not start inside this block.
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
		RayCast cast = new RayCast(pos, axis, 200);
		RayCast.CastResult result = cast.cast(machine.getWorld().getModel());
		// A miss within 200 units reads as darkness, 0.
		if(result==null){
			return 0;
		}
		Color c = result.shape.getFaceColor(result.faceIndex);
		// These luma weights sum to 1, so white (255,255,255) gives 255; dividing by (dist+1)²
		// keeps distance 0 finite, and at dist 4 gives 255/25 = 10.2.
		double d = (0.299 * (double) c.getRed() + 0.587 * (double) c.getGreen() + 0.114 * (double) c.getBlue());
		d /= (result.dist + 1) * (result.dist + 1);
		return d;
	}
}
