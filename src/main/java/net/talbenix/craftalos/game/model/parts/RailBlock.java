/*
 * A weapon part shaped and weighted like the other barrel weapons: a 2 by 2 box stretched along
 * local Z to twice its length, with mass and inertia split between a length-scaled core and a
 * fixed barrel section. shot adds a very small random scatter to the aim, charges a quarter of the
 * bullet's kinetic energy, and fires with a sound only when that energy is available. Muzzle speed
 * and reload are constants, while bullet weight, total weight and endurance grow with length.
 * writeInfo serialises ident, length and placement in the same form as the other weapon blocks.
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

public class RailBlock extends WeaponBlock {

	private static final int CORE_WEIGHT = 4;
	private static final int BARREL_WEIGHT = 4;
	private static final int CORE_ENDURANCE = 3;
	private static final int BARREL_ENDURANCE = 1;
	private final int length;

	public RailBlock(Machine machine, String ident, int length) {
		// For length 2 the vector is (1, 1, 3.9), just inside the box's far end at z = 4.
		super(machine, ident, new MutVector().set(1, 1, length * 2 - 0.1));
		this.length = length;
		// The parameter is doubled into model units for the vertices and tensors, while the field
		// keeps the original count.
		length *= 2;
		float[] vertex = { 0, 2, 0, 2, 2, 0, 2, 2, length, 0, 2, length, 0, 0, 0, 2, 0, 0, 2, 0, length, 0, 0, length };
		setModel(new BoxShape(vertex, TextureEnum.WHITE.getAsInfo()));
		setCenterLocal(
				MutVector.iDivision(new MutVector().set(1, 1, 1), new MutVector().set(1, 1, this.length),
						CORE_WEIGHT * this.length,
						CORE_WEIGHT));
		Matrix tensor = new Matrix();
		tensor.add(PhysicsObject.getBoxTensor(2, 2, length, CORE_WEIGHT * this.length));
		// The doubled length is even, so length / 2 is exact and centres the core's box along Z.
		tensor.add(PhysicsObject.getOffsetTensor(
				new MutVector().set(getCenterLocal(), new MutVector().set(1, 1, length / 2)),
				CORE_WEIGHT * this.length));
		tensor.add(PhysicsObject.getBoxTensor(2, 2, 2, BARREL_WEIGHT));
		tensor.add(PhysicsObject.getOffsetTensor(
				new MutVector().set(getCenterLocal(), new MutVector().set(1, 1, 1)),
				BARREL_WEIGHT));
		setTensor(tensor);
		setTexture(TextureEnum.WEAPON_RAIL.getAsInfo());
	}

	@Override
	public int getWeight() {
		// For length 2 this gives 4 + 4 * 2 = 12.
		return BARREL_WEIGHT + CORE_WEIGHT * length;
	}

	@Override
	public double getInitialEndurance() {
		return CORE_ENDURANCE + BARREL_ENDURANCE * length;
	}

	@Override
	protected boolean shot(Vector pos, MutVector axis) {
		// add changes the caller's axis in place; the scatter vector is resized to 0.001.
		Bullet bullet = getBullet(pos, axis.add(MutVector.random().resize(0.001)));
		// When useEnergy returns false, neither a bullet nor a sound is produced and the method
		// returns false.
		if (getMachine().useEnergy(bullet.getKineticEnergy() * 0.25)) {
			shot(bullet, new Sound(SoundEnum.RAIL, pos, (float) (bullet.getKineticEnergy() * 0.02)));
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
		return 5;
	}

	@Override
	public double getBulletWeight() {
		// For length 2 this gives 0.16 + 2 * 0.135 = 0.43.
		return 0.16 + length * 0.135;
	}

	@Override
	public double getReloadSpeed() {
		return 0.75;
	}

	@Override
	public Bullet getBullet(Vector pos, Vector axis) {
		return new Bullet(pos, axis, getBulletWeight(), 1f, getMachine());
	}

	@Override
	public String getFactoryName() {
		return "RAIL " + length;
	}
}
