/*
 * Joins this block's part to whatever part its negative-Z face touches, using a corrective force
 * rather than a rigid joint. The first update probes for a target with three short rays and
 * records the contact point and direction in the target's local frame. Later updates refresh both
 * ends in global coordinates. link reads those globals, so it must run after update in the same
 * step. addForce splits each correction between the two parts by their effective masses and
 * applies it equal and opposite. Nothing happens once this block or the hit block has no endurance
 * left.
 */
package net.talbenix.craftalos.game.parts;

import net.talbenix.craftalos.game.Block;
import net.talbenix.craftalos.game.FunctionalBlock;
import net.talbenix.craftalos.game.Part;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.phisics.Force;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.model.BoxShape;
import net.talbenix.glui.model.utils.RayCast;

public class LinkBlock extends FunctionalBlock {
	private static final float[] SHAPE = { 0, 2, 0, 2, 2, 0, 2, 2, 2, 0, 2, 2, 0, 0, 0, 2, 0, 0, 2, 0, 2, 0, 0, 2 };
	private Part parent;
	private Part child;
	private Block targetBlock;
	private static final Vector FIX_POS_PARENT_L = new MutVector().set(1, 1, 0.01);
	private static final Vector FIX_VEC_PARENT_L =new MutVector().set(Vector.Z_AXIS).reverse();
	private Vector fixPosChildL;
	private Vector fixVecChildL;
	private final MutVector fixPosParentG = new MutVector();
	private final MutVector fixVecParentG = new MutVector();
	private final MutVector fixPosChildG = new MutVector();
	private final MutVector fixVecChildG = new MutVector();

	public LinkBlock(String ident) {
		super(ident);
		setModel(new BoxShape(SHAPE, TextureEnum.FUNCTIONAL.getAsInfo()));
		((BoxShape) getModel()).setTex(4, TextureEnum.FUNCTIONAL_LINK.getAsInfo());
		((BoxShape) getModel()).setTex(5, TextureEnum.FUNCTIONAL_LINK.getAsInfo());
		setCenterLocal(new MutVector().set(1, 1, 1));
		setTensor(PhysicsObject.getBoxTensor(2, 2, 2, getWeight()));
	}

	@Override
	public void update() {
		// The search runs only on the first update: parent is assigned before any cast, so a miss
		// here leaves child null and every later update and link returns early.
		if (parent == null) {
			getModel().LocalToGlobalCoord(fixPosParentG,FIX_POS_PARENT_L);
			getModel().LocalToGlobal(fixVecParentG, FIX_VEC_PARENT_L);
			parent = getPart();
			RayCast cast = new RayCast(fixPosParentG, fixVecParentG, 0.02);
			RayCast.CastResult result = cast.cast(parent.getMachine().getModel());
			if (result == null) {
				return;
			}
			MutVector p = new MutVector();
			// Two more rays, offset by ±0.1 in x and y from the centre ray, must hit the same
			// shape, so linking needs the face to rest on a single shape rather than across an
			// edge.
			getModel().LocalToGlobalCoord(p, new MutVector().set(1.1, 1.1, 0.01));
			RayCast.CastResult r = new RayCast(p, fixVecParentG, 0.02).cast(parent.getMachine().getModel());
			if (r == null || result.shape != r.shape) {
				return;
			}
			getModel().LocalToGlobalCoord(p, new MutVector().set(0.9, 0.9, 0.01));
			RayCast.CastResult r2 = new RayCast(p, fixVecParentG, 0.02).cast(parent.getMachine().getModel());
			if (r2 == null || result.shape != r2.shape) {
				return;
			}
			// The hit shape's owner is taken as the child Part, and the anchor point and direction
			// are stored in its local frame so they follow it as it moves.
			child = (Part) result.shape.getOwner();
			targetBlock = child.getByShape(result.shape);
			MutVector tmpPos = new MutVector();
			MutVector tmpVec = new MutVector();
			child.getModel().GlobalToLocalCoord(tmpPos, fixPosParentG);
			child.getModel().GlobalToLocal(tmpVec, fixVecParentG);
			fixPosChildL = tmpPos;
			fixVecChildL = tmpVec;
		}
		if (child == null) {
			return;
		}
		if (getRemainEndurance() <= 0 || targetBlock.getRemainEndurance() <= 0) {
			return;
		}
		getModel().LocalToGlobalCoord(fixPosParentG, FIX_POS_PARENT_L);
		getModel().LocalToGlobal(fixVecParentG, FIX_VEC_PARENT_L);
		child.getModel().LocalToGlobalCoord(fixPosChildG, fixPosChildL);
		child.getModel().LocalToGlobal(fixVecChildG, fixVecChildL);
	}

	public void link() {
		if (child == null) {
			return;
		}
		if (getRemainEndurance() <= 0 || targetBlock.getRemainEndurance() <= 0) {
			return;
		}
		// Correction is a quarter of the gap from the parent anchor to the child anchor, plus the
		// child's next-step motion and minus the parent's at those anchors, keeping only the part
		// orthogonal to the parent's anchor direction.
		MutVector v = new MutVector().set(fixPosParentG, fixPosChildG).scale(0.25)
				.add(parent.getNewMove(fixPosParentG), -1).add(child.getNewMove(fixPosChildG), 1).toOrthogonal(fixVecParentG);
		addForce(v);
	}

	private void addForce(MutVector v) {
		double pm = parent.getFakeWeight(new Force(fixPosParentG, v));
		double cm = child.getFakeWeight(new Force(fixPosChildG, v));
		// Reduced mass pm·cm/(pm+cm): effective weights 4 and 4 scale the correction by 2, while 1
		// and 9 scale it by 0.9.
		v.scale(pm * cm / (pm + cm));
		// The child gets a reversed copy and the parent gets v itself, so the pair sums to zero.
		child.addForce(new Force(fixPosChildG, new MutVector().set(v).reverse()));
		parent.addForce(new Force(fixPosParentG, v));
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
		return "LINK_";
	}
}
