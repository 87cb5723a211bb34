/*
 * Builds a 2x2x2 functional block that switches on the machine's fire control when given a nonzero
 * value. It serialises itself as its class name, ident and placement.
 */
package net.talbenix.craftalos.game.model.parts;

import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.game.model.FunctionalBlock;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.model.model.BoxShape;

public class FcsBlock extends FunctionalBlock {

    private final static float[] SHAPE = new float[]{
            0, 2, 0, 2, 2, 0, 2, 2, 2, 0, 2, 2,
            0, 0, 0, 2, 0, 0, 2, 0, 2, 0, 0, 2
    };

    private final Machine machine;

    public FcsBlock(Machine machine, String ident) {
        super(ident);
        this.machine = machine;
        setModel(new BoxShape(SHAPE, TextureEnum.FUNCTIONAL.getAsInfo()));
        ((BoxShape) getModel()).setTex(4, TextureEnum.FUNCTIONAL_FCS.getAsInfo());
        ((BoxShape) getModel()).setTex(5, TextureEnum.FUNCTIONAL_FCS.getAsInfo());
        setCenterLocal(new MutVector().set(1, 1, 1));
        setTensor(PhysicsObject.getBoxTensor(2, 2, 2, getWeight()));
    }

    @Override
    protected void setValue(double value) {
        // Only switches on. A zero value does not switch the fire control off.
        if (value != 0) machine.setFcsEnable(true);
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
        return "FCS_";
    }

    /**
     * Writes text such as "FcsBlock(F1," followed by what writePlace appends and a closing ")".
     * Unlike GrenadeBlock, no length field is written.
     */
    @Override
    public void writeInfo(StringBuilder sb) {
        sb.append(getClass().getSimpleName());
        sb.append("(");
        sb.append(getIdent());
        sb.append(",");
        writePlace(sb);
        sb.append(")");
    }

    @Override
    public String getFactoryName() {
        return "FCS";
    }

}
