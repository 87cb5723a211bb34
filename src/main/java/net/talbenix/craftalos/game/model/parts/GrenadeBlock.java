/*
 * Builds a grenade launcher whose box size, mass, endurance, muzzle speed and reload speed all
 * grow with the length len. The constructor models a 2x4 box 2*len long as a core of mass 10 at z
 * 0..2 plus a barrel of mass 7 per length unit, and combines their inertia around the shared
 * centre of mass. shot jitters the aim, pays energy scaled by the bullet's kinetic energy, and
 * fires a GrenadeBullet with a sound, or does nothing if energy runs short.
 */
package net.talbenix.craftalos.game.model.parts;

import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.game.entity.Bullet;
import net.talbenix.craftalos.game.entity.GrenadeBullet;
import net.talbenix.craftalos.game.entity.Sound;
import net.talbenix.craftalos.game.model.WeaponBlock;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.craftalos.sound.SoundEnum;
import net.talbenix.glui.amount.Matrix;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.model.BoxShape;

public class GrenadeBlock extends WeaponBlock {

    private static final int CORE_WEIGHT = 10;
    private static final int BARREL_WEIGHT = 7;

    private static final int CORE_ENDURANCE = 6;
    private static final double BARREL_ENDURANCE = 2;

    private final int length;

    public GrenadeBlock(Machine machine, String ident, int len) {
        // This point lies on the box's centre line, 0.1 short of its far z end at 2*len.
        super(machine, ident, new MutVector().set(1, 2, len * 2 - 0.1));
        length = len;
        // From here len is the box length in units. The length field keeps the original count used
        // by the formulas below.
        len *= 2;
        float[] vertex = new float[]{
                0, 4, 0,
                2, 4, 0,
                2, 4, len,
                0, 4, len,

                0, 0, 0,
                2, 0, 0,
                2, 0, len,
                0, 0, len,
        };
        setModel(new BoxShape(vertex, TextureEnum.WHITE.getAsInfo()));
        // Center of mass between the core and the barrel, weighted by their masses
        setCenterLocal(MutVector.iDivision(
                new MutVector().set(1, 2, 1),
                new MutVector().set(1, 2, length),
                BARREL_WEIGHT * length,
                CORE_WEIGHT
        ));
        // Parallel-axis sum: each piece's own box tensor plus an offset term for the distance from
        // that piece's centre to the combined centre. The barrel spans the whole box with its
        // centre at z=len/2, and the core is the first 2 units with its centre at z=1.
        Matrix tensor = new Matrix();
        tensor.add(PhysicsObject.getBoxTensor(2, 4, len, BARREL_WEIGHT * length));
        tensor.add(PhysicsObject.getOffsetTensor(new MutVector().set(getCenterLocal(),
                new MutVector().set(1, 2, len / 2)), BARREL_WEIGHT * length));
        tensor.add(PhysicsObject.getBoxTensor(2, 4, 2, CORE_WEIGHT));
        tensor.add(PhysicsObject.getOffsetTensor(new MutVector().set(getCenterLocal(),
                new MutVector().set(1, 2, 1)), CORE_WEIGHT));
        setTensor(tensor);
        setTexture(TextureEnum.WEAPON_GRENADE.getAsInfo());
    }

    @Override
    public int getWeight() {
        // For example, length 3 gives 10 + 3*7 = 31.
        return CORE_WEIGHT + length * BARREL_WEIGHT;
    }

    @Override
    public double getInitialEndurance() {
        // For example, length 3 gives 6 + 3*2 = 12.
        return CORE_ENDURANCE + length * BARREL_ENDURANCE;
    }

    @Override
    protected boolean shot(Vector pos, MutVector axis) {
        // The random deviation of length 0.01 is added to axis in place, so the caller's vector
        // changes too.
        Bullet bullet = getBullet(pos, axis.add(MutVector.random().resize(0.01)));
        // The energy cost is (20 + kinetic energy) * 0.25; a kinetic energy of 100 costs 30.
        // Without that much energy the built bullet is dropped and false is returned.
        if (getMachine().useEnergy((20 + bullet.getKineticEnergy()) * 0.25)) {
            // Sound volume is 0.03 times the bullet's kinetic energy.
            shot(bullet, new Sound(SoundEnum.GRENADE, pos, (float) (bullet.getKineticEnergy() * 0.03)));
            return true;
        } else
            return false;
    }

    @Override
    public void writeInfo(StringBuilder sb) {
        sb.append(getClass().getSimpleName());
        sb.append("(");
        sb.append(getIdent());
        sb.append(",");
        sb.append(length);
        sb.append(",");
        writePlace(sb);
        sb.append(")");
    }

    @Override
    public double getSpeed() {
        // For example, length 3 gives 0.1 + 0.525 = 0.625.
        return 0.1 + length * 0.175;
    }

    @Override
    public double getBulletWeight() {
        return 20;
    }

    @Override
    public double getReloadSpeed() {
        // For example, length 3 gives 0.55 + 0.21 = 0.76.
        return 0.55 + 0.07 * length;
    }

    @Override
    public Bullet getBullet(Vector pos, Vector axis) {
        return new GrenadeBullet(pos, axis, getBulletWeight(), getMachine());
    }

    @Override
    public String getFactoryName() {
        return "GRENADE " + length;
    }

}
