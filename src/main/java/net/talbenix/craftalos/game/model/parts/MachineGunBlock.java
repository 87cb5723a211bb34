/*
 * A weapon part whose body is a 2 by 2 box stretched along local Z to twice its length, with mass,
 * inertia and endurance all growing with that length. The constructor builds the shape, the centre
 * of mass and the inertia tensor from a core segment and a fixed 2 by 2 by 2 barrel section. shot
 * builds a slightly scattered bullet and charges the machine energy based on that bullet's kinetic
 * energy. Only if the charge succeeds does it pass the bullet and a sound to the inherited shot
 * overload. The speed, bullet weight, reload and magazine values are supplied to the WeaponBlock
 * base.
 */
package net.talbenix.craftalos.game.model.parts;

import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.game.entity.Bullet;
import net.talbenix.craftalos.game.entity.Sound;
import net.talbenix.craftalos.game.model.WeaponBlock;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.craftalos.sound.SoundEnum;
import net.talbenix.glui.amount.Matrix;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.model.BoxShape;

public class MachineGunBlock extends WeaponBlock {

	private static final int CORE_WEIGHT = 6;
	private static final int BARREL_WEIGHT = 6;
	private static final int CORE_ENDURANCE = 3;
	private static final int BARREL_ENDURANCE = 1;
	private static final int MAX_MAGAZINE = 30;
	private final int length;

	public MachineGunBlock(Machine machine, String ident, int length) {
		// The third vector stops just short of the box's far end: for length 3 it is (1, 1, 5.9),
		// while the box reaches z = 6.
		super(machine, ident, new MutVector().set(1, 1, length * 2 - 0.1));
		this.length = length;
		// From here the parameter holds the box extent in model units, twice the count kept in the
		// field, and the vertices and tensors use it.
		length *= 2;
		float[] vertex = { 0, 2, 0, 2, 2, 0, 2, 2, length, 0, 2, length, 0, 0, 0, 2, 0, 0, 2, 0, length, 0, 0, length };
		setModel(new BoxShape(vertex, TextureEnum.WHITE.getAsInfo()));
		setCenterLocal(
				MutVector.iDivision(new MutVector().set(1, 1, 1), new MutVector().set(1, 1, this.length),
						CORE_WEIGHT * this.length,
						CORE_WEIGHT));
		Matrix tensor = new Matrix();
		tensor.add(PhysicsObject.getBoxTensor(2, 2, length, CORE_WEIGHT * this.length));
		// The doubled length is even, so length / 2 is exact and places the core's box centre at
		// the middle of its Z extent.
		tensor.add(PhysicsObject.getOffsetTensor(
				new MutVector().set(getCenterLocal(), new MutVector().set(1, 1, length / 2)),
				CORE_WEIGHT * this.length));
		tensor.add(PhysicsObject.getBoxTensor(2, 2, 2, BARREL_WEIGHT));
		tensor.add(PhysicsObject.getOffsetTensor(
				new MutVector().set(getCenterLocal(), new MutVector().set(1, 1, 1)),
				BARREL_WEIGHT));
		setTensor(tensor);
		setTexture(TextureEnum.WEAPON_RIFLE.getAsInfo());
	}

	@Override
	public int getWeight() {
		// For length 3 this gives 6 + 6 * 3 = 24.
		return BARREL_WEIGHT + CORE_WEIGHT * length;
	}

	@Override
	public double getInitialEndurance() {
		return CORE_ENDURANCE + BARREL_ENDURANCE * length;
	}

	@Override
	protected boolean shot(Vector pos, MutVector axis) {
		// add changes the caller's axis in place, offsetting the aim direction by a random vector
		// resized to 0.0075 as scatter.
		Bullet bullet = getBullet(pos, axis.add(MutVector.random().resize(0.0075)));
		// The cost is a quarter of the bullet's kinetic energy; when useEnergy returns false no
		// bullet or sound is produced and false is returned.
		if (getMachine().useEnergy(bullet.getKineticEnergy() * 0.25)) {
			shot(bullet, new Sound(SoundEnum.RIFLE, pos, (float) (bullet.getKineticEnergy() * 0.04)));
			return true;
		}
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
		// For length 3 this gives 1.85 + 0.175 * 3 = 2.375.
		return 1.85 + 0.175 * length;
	}

	@Override
	public double getBulletWeight() {
		return 0.25;
	}

	@Override
	public double getReloadSpeed() {
		return 0.67;
	}

	@Override
	public int getMaxMagazine() {
		return MAX_MAGAZINE;
	}

	@Override
	public Bullet getBullet(Vector pos, Vector axis) {
		return new Bullet(pos, axis, getBulletWeight(), 1f, getMachine());
	}

	@Override
	public String getFactoryName() {
		return "MACHINE GUN " + length;
	}
}
