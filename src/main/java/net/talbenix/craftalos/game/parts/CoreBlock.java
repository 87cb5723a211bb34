/*
 * Defines the 4x2x2 core block. It uses the core side tile except at indices 6, 7, 10 and 11,
 * which get the edge tile. Its centre of mass sits at the box middle, and its inertia comes from a
 * uniform box of weight 4.
 */
package net.talbenix.craftalos.game.parts;

import net.talbenix.craftalos.game.FunctionalBlock;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.model.model.BoxShape;

public class CoreBlock extends FunctionalBlock {
	private static final float[] SHAPE = {
		0, 2, 0,
		4, 2, 0,
		4, 2, 2,
		0, 2, 2,
		0, 0, 0,
		4, 0, 0,
		4, 0, 2,
		0, 0, 2
	};
	
	public CoreBlock(String ident) {
		super(ident);
		setModel(new BoxShape(SHAPE, TextureEnum.FUNCTIONAL_CORE_SIDE.getAsInfo()));
		((BoxShape) getModel()).setTex(6, TextureEnum.FUNCTIONAL_CORE_EDGE.getAsInfo());
		((BoxShape) getModel()).setTex(7, TextureEnum.FUNCTIONAL_CORE_EDGE.getAsInfo());
		((BoxShape) getModel()).setTex(10, TextureEnum.FUNCTIONAL_CORE_EDGE.getAsInfo());
		((BoxShape) getModel()).setTex(11, TextureEnum.FUNCTIONAL_CORE_EDGE.getAsInfo());
		// (2,1,1) is half of the 4x2x2 extent, which centres the mass.
		setCenterLocal(new MutVector().set(2, 1, 1));
		setTensor(PhysicsObject.getBoxTensor(4, 2, 2, getWeight()));
	}

	@Override
	public int getWeight() {
		return 4;
	}

	@Override
	public double getInitialEndurance() {
		return 8;
	}

	@Override
	public String getPrefix() {
		return "CORE_";
	}
}
