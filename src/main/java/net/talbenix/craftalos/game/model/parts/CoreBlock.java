/*
 * Defines a 4x2x2 functional block with fixed mass 4 and endurance 8 and no behaviour of its own.
 * The constructor builds the box, puts the edge texture on four texture slots and the side texture
 * elsewhere, then sets the centre and the inertia tensor to match the box.
 */
package net.talbenix.craftalos.game.model.parts;

import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.game.model.FunctionalBlock;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.model.model.BoxShape;

public class CoreBlock extends FunctionalBlock {

    private final static float[] SHAPE = new float[]{
            0, 2, 0, 4, 2, 0, 4, 2, 2, 0, 2, 2,
            0, 0, 0, 4, 0, 0, 4, 0, 2, 0, 0, 2
    };

    public CoreBlock(String ident) {
        super(ident);
        setModel(new BoxShape(SHAPE, TextureEnum.FUNCTIONAL_CORE_SIDE.getAsInfo()));
        ((BoxShape) getModel()).setTex(6, TextureEnum.FUNCTIONAL_CORE_EDGE.getAsInfo());
        ((BoxShape) getModel()).setTex(7, TextureEnum.FUNCTIONAL_CORE_EDGE.getAsInfo());
        ((BoxShape) getModel()).setTex(10, TextureEnum.FUNCTIONAL_CORE_EDGE.getAsInfo());
        ((BoxShape) getModel()).setTex(11, TextureEnum.FUNCTIONAL_CORE_EDGE.getAsInfo());
        // Midpoint of the 4x2x2 box.
        setCenterLocal(new MutVector().set(2, 1, 1));
        // These dimensions must match SHAPE, or the inertia no longer fits the drawn box.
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

    @Override
    public String getFactoryName() {
        return "CORE";
    }

}
