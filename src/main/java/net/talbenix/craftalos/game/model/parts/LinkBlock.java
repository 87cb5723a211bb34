/*
 * Builds a block that joins its own machine part (the parent) to another part touching its z=0
 * face (the child). The first link call runs init, which probes with three short rays and, if they
 * all hit one shape, records the child, the hit block and the fixing point and direction in the
 * child's local frame. Every later link call recomputes both fixing points in world space. It
 * builds a correction vector from their gap and the two parts' predicted moves, keeps only the
 * part across the fixing direction, and applies it as equal and opposite forces scaled by the
 * reduced mass.
 */
package net.talbenix.craftalos.game.model.parts;

import net.talbenix.craftalos.game.Part;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.game.model.Block;
import net.talbenix.craftalos.game.model.FunctionalBlock;
import net.talbenix.craftalos.phisics.Force;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.model.BoxShape;
import net.talbenix.glui.model.utils.RayCast;

public class LinkBlock extends FunctionalBlock {

    private static final float[] SHAPE = new float[]{
            0, 2, 0, 2, 2, 0, 2, 2, 2, 0, 2, 2,
            0, 0, 0, 2, 0, 0, 2, 0, 2, 0, 0, 2
    };

    private Part parent;
    private Part child;
    private Block targetBlock;
    /**
     * Centre of the z=0 face, 0.01 inside it. The direction points out of that face.
     */
    private static final Vector FIX_POS_PARENT_L = new MutVector().set(1, 1, 0.01);
    private static final Vector FIX_VEC_PARENT_L = new MutVector().set(Vector.Z_AXIS).reverse();
    /**
     * Stored in the child's local frame so they follow the child as it moves. They are null until
     * init finds a child.
     */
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

    private void init() {
        getModel().LocalToGlobalCoord(fixPosParentG, FIX_POS_PARENT_L);
        getModel().LocalToGlobal(fixVecParentG, FIX_VEC_PARENT_L);
        // parent is set before any check, so init runs only once even when no child is found and
        // the link then stays inert.
        parent = getPart();
        // A 0.02 ray from 0.01 inside the face reaches only 0.01 past it, so only a shape in
        // contact is found.
        RayCast cast = new RayCast(fixPosParentG, fixVecParentG, 0.02);
        // The cast runs on the parent machine's model, so only shapes in that model can be linked.
        RayCast.CastResult result = cast.cast(parent.getMachine().getModel());
        if (result == null) return;
        // The same shape must also lie under two points beside the fixing point
        MutVector p = new MutVector();
        getModel().LocalToGlobalCoord(p, new MutVector().set(1.1, 1.1, 0.01));
        RayCast.CastResult r = new RayCast(p, fixVecParentG, 0.02).cast(parent.getMachine().getModel());
        // The two extra points lie 0.1 off the centre along the face diagonal. All three hits must
        // share one shape.
        if (r == null || result.shape != r.shape) return;
        getModel().LocalToGlobalCoord(p, new MutVector().set(0.9, 0.9, 0.01));
        RayCast.CastResult r2 = new RayCast(p, fixVecParentG, 0.02).cast(parent.getMachine().getModel());
        if (r2 == null || result.shape != r2.shape) return;

        // End checking
        child = (Part) result.shape.getOwner();
        targetBlock = child.getBlockByShape(result.shape);

        MutVector tmpPos = new MutVector();
        MutVector tmpVec = new MutVector();
        child.getModel().GlobalToLocalCoord(tmpPos, fixPosParentG);
        child.getModel().GlobalToLocal(tmpVec, fixVecParentG);
        fixPosChildL = tmpPos;
        fixVecChildL = tmpVec;
    }

    public void link() {
        if (parent == null) init();
        if (child == null) return;
        // The link stops acting once either end's endurance drops to zero or below.
        if (getRemainEndurance() <= 0 || targetBlock.getRemainEndurance() <= 0) return;
        getModel().LocalToGlobalCoord(fixPosParentG, FIX_POS_PARENT_L);
        getModel().LocalToGlobal(fixVecParentG, FIX_VEC_PARENT_L);
        child.getModel().LocalToGlobalCoord(fixPosChildG, fixPosChildL);
        child.getModel().LocalToGlobal(fixVecChildG, fixVecChildL);
        // The quartered gap between the fixing points is combined with the difference of the
        // parts' predicted moves. toOrthogonal then keeps only the component across the fixing
        // direction, so this step resists sliding across the face but not motion along it.
        MutVector v = new MutVector().set(fixPosParentG, fixPosChildG).scale(0.25).
                add(parent.getNewMove(fixPosParentG), -1).
                add(child.getNewMove(fixPosChildG), 1).
                toOrthogonal(fixVecParentG);
        addForce(v);
    }

    private void addForce(MutVector v) {
        // pm and cm are the weights each part reports for a force at its fixing point.
        double pm = parent.getFakeWeight(new Force(fixPosParentG, v));
        double cm = child.getFakeWeight(new Force(fixPosChildG, v));
        // Scales by the reduced mass pm*cm/(pm+cm). For example, pm=4 and cm=12 give 3.
        v.scale(pm * cm / (pm + cm));
        // The child receives the reversed vector and the parent the vector itself, so the two
        // forces cancel overall.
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

    @Override
    public String getFactoryName() {
        return "LINK";
    }

}
