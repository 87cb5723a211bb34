/*
 * Defines a rail-gun block: one 2 by 2 by 2*len box whose inertia treats it as a barrel plus a
 * 2-unit core, with weight, endurance and bullet weight growing per segment. shot releases a
 * bullet only after the machine pays a quarter of its kinetic energy, and speed and reload rate
 * are fixed.
 */
package net.talbenix.craftalos.game.parts;

import net.talbenix.craftalos.entity.Bullet;
import net.talbenix.craftalos.entity.Sound;
import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.game.WeaponBlock;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.craftalos.sound.SoundEnum;
import net.talbenix.glui.amount.Matrix;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.model.BoxShape;

public class RailBlock extends WeaponBlock {
	private static final int CORE_WEIGHT = 4;
	private static final int BARREL_WEIGHT = 4;
	private static final int CORE_ENDURANCE = 3;
	private static final int BARREL_ENDURANCE = 1;
	private final int length;
	public RailBlock(final Machine machine, final String ident, int len) {
		super(machine, ident, new MutVector().set(1, 1, len * 2 - 0.1));
		this.length = len;
		// From here len is the barrel length in units, while length keeps the segment count for
		// weight and serialization.
		len = len * 2;
		final float[] vertex = {0, 2, 0, 2, 2, 0, 2, 2, len, 0, 2, len, 0, 0, 0, 2, 0, 0, 2, 0, len, 0, 0, len};
		setModel(new BoxShape(vertex, TextureEnum.WHITE.getAsInfo()));
		setCenterLocal(MutVector.iDivision(new MutVector().set(1, 1, 1), new MutVector().set(1, 1, length), length * CORE_WEIGHT, CORE_WEIGHT));
		final Matrix tensor = new Matrix();
		// Each piece adds its own box tensor plus an offset term from the block center: the barrel
		// at midpoint (1,1,len/2) with mass length*CORE_WEIGHT, then the core at (1,1,1) with
		// CORE_WEIGHT.
		tensor.add(PhysicsObject.getBoxTensor(2, 2, len, length * CORE_WEIGHT));
		tensor.add(PhysicsObject.getOffsetTensor(new MutVector().set(getCenterLocal(), new MutVector().set(1, 1, len / 2)), length * CORE_WEIGHT));
		tensor.add(PhysicsObject.getBoxTensor(2, 2, 2, CORE_WEIGHT));
		tensor.add(PhysicsObject.getOffsetTensor(new MutVector().set(getCenterLocal(), new MutVector().set(1, 1, 1)), CORE_WEIGHT));
		setTensor(tensor);
		setTexture(TextureEnum.WEAPON_RAIL.getAsInfo());
	}
	@Override
	public int getWeight()
		{ return CORE_WEIGHT + length * BARREL_WEIGHT; }
	@Override
	public double getInitialEndurance()
		{ return CORE_ENDURANCE + length * BARREL_ENDURANCE; }
	@Override
	protected boolean shot(final Vector pos, final MutVector axis) {
        // The aim axis is perturbed by a random vector of size 0.001 before the bullet is built.
        final Bullet bullet = getBullet(pos, axis.add(MutVector.random().resize(0.001)));
        // If useEnergy refuses, nothing fires and false is returned; the sound's volume is 0.02
        // times the kinetic energy.
        if (getMachine().useEnergy(bullet.getKineticEnergy() * .25)) {
            shot(bullet, new Sound(SoundEnum.RAIL, pos, (float)(bullet.getKineticEnergy() * .02)));
            return true;
		}
        return false;
	}
	@Override
	public void writeInfo(final StringBuilder sb) {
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
	public double getSpeed()
		{ return 5; }
	@Override
	public double getBulletWeight()
		{ return .16 + length * .135; }
	@Override
	public double getReloadSpeed()
		{ return .0125; }
	@Override
	public Bullet getBullet(final Vector pos, final Vector axis)
		{ return new Bullet(pos, axis, getBulletWeight(), 1, getMachine()); }
}
