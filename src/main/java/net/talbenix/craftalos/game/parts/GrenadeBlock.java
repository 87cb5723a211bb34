/*
 * Defines a grenade launcher whose barrel length sets its shape, mass, endurance, muzzle speed and
 * reload rate. The constructor builds a 2x4x(2·len) box and places the muzzle just inside the far
 * end. It then combines barrel and core masses into a centre of mass and an inertia tensor. Firing
 * adds a small random spread, charges machine energy from the bullet's kinetic energy and, on
 * success, hands the bullet and a grenade sound to WeaponBlock.shot.
 */
package net.talbenix.craftalos.game.parts;

import net.talbenix.craftalos.entity.Bullet;
import net.talbenix.craftalos.entity.GrenadeBullet;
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

public class GrenadeBlock extends WeaponBlock {
	private static final int CORE_WEIGHT = 10;
	private static final int BARREL_WEIGHT = 7;
	
	private static final int CORE_ENDURANCE = 6;
	private static final double BARREL_ENDURANCE = 2;
	
	private final int length;
	
	public GrenadeBlock(Machine machine, String ident, int len) {
		// The muzzle at (1, 2, 2·len − 0.1) is centred on the 2x4 cross-section, 0.1 inside the
		// far face.
		super(machine, ident, new MutVector().set(1, 2, len * 2 - 0.1));
		// length keeps the unit count, while len is doubled to give the box depth. For example,
		// len 3 gives depth 6.
		len = this.length = len;
		len *= 2;
		float[] shape = {
			0, 4, 0,
			2, 4, 0,
			2, 4, len,
			0, 4, len,
			0, 0, 0,
			2, 0, 0,
			2, 0, len,
			0, 0, len
		};
		setModel(new BoxShape(shape, TextureEnum.WHITE.getAsInfo()));
		// Combines the core point (1,2,1) and the barrel midpoint (1,2,length) with weights 10 and
		// 7·length.
		this.setCenterLocal(MutVector.iDivision(new MutVector().set(1, 2, 1), new MutVector().set(1, 2, length), BARREL_WEIGHT * length, CORE_WEIGHT));
		Matrix tensor = new Matrix();
		// Sums each piece's own box inertia plus its offset term about the combined centre. len/2
		// equals length because len is even.
		tensor.add(PhysicsObject.getBoxTensor(2, 4, len, BARREL_WEIGHT * length));
		tensor.add(PhysicsObject.getOffsetTensor(new MutVector().set(this.getCenterLocal(), new MutVector().set(1, 2, len / 2)), BARREL_WEIGHT * length));
		tensor.add(PhysicsObject.getBoxTensor(2, 4, 2, CORE_WEIGHT));
		tensor.add(PhysicsObject.getOffsetTensor(new MutVector().set(this.getCenterLocal(), new MutVector().set(1, 2, 1)), CORE_WEIGHT));
		this.setTensor(tensor);
		setTexture(TextureEnum.WEAPON_GRENADE.getAsInfo());
	}

	@Override
	public int getWeight() {
		// Length 4 gives 10 + 28 = 38.
		return CORE_WEIGHT + BARREL_WEIGHT * length;
	}

	@Override
	public double getInitialEndurance() {
		// Length 4 gives 6 + 8 = 14.
		return CORE_ENDURANCE + BARREL_ENDURANCE * length;
	}
	
	@Override
	protected boolean shot(Vector pos, MutVector axis) {
		Bullet bullet = getBullet(pos, axis.add(MutVector.random().resize(0.01)));
		// Costs (20 + kinetic energy)/4. If the machine lacks the energy, nothing fires and
		// WeaponBlock keeps the round loaded.
		if (getMachine().useEnergy((20 + bullet.getKineticEnergy()) * 0.25)) {
			shot(bullet, new Sound(SoundEnum.GRENADE, pos, (float) (bullet.getKineticEnergy() * 0.03)));
			return true;
		}
		return false;
	}
	
	@Override
	public void writeInfo(StringBuilder sb) {
		sb.append(this.getClass().getSimpleName());
		sb.append("(");
		sb.append(this.getIdent());
		sb.append(",");
		sb.append(length);
		sb.append(",");
		this.writePlace(sb);
		sb.append(")");
	}

	@Override
	public double getSpeed() {
		// Length 4 gives 0.1 + 0.7 = 0.8.
		return 0.1 + 0.175 * this.length;
	}

	@Override
	public double getBulletWeight() {
		return 20;
	}

	@Override
	public double getReloadSpeed() {
		// Length 4 gives about 0.01385 per tick, so a full reload takes about 73 updates.
		return 0.00917 + 0.00117 * length;
	}

	@Override
	public Bullet getBullet(Vector pos, Vector axis) {
		return new GrenadeBullet(pos, axis, getBulletWeight(), getMachine());
	}
}
