/*
 * A gun block whose barrel count len sets its size, mass, endurance and bullet speed. The
 * constructor builds a 2×2×(2·len) box and passes the parent a local point 0.1 short of its far
 * end. It then sums box and offset inertia tensors for the long body and a 2×2×2 end piece. Each
 * shot adds random spread and pays energy from the machine in proportion to the bullet's kinetic
 * energy. The bullet fires only when that payment succeeds, with a sound whose volume is set by
 * the same energy.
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

public class MachineGunBlock extends WeaponBlock {
	private static final int CORE_WEIGHT = 6;
	private static final int BARREL_WEIGHT = 6;
	private static final int CORE_ENDURANCE = 3;
	private static final int BARREL_ENDURANCE = 1;
	private static final int MAX_MAGAZINE = 30;
	private final int length;
	public MachineGunBlock(Machine machine,String ident,int len) {
		super(machine,ident,new MutVector().set(1,1,len*2 - 0.1));
		length = len;
		// From here len is the length in local units (twice the count), while length keeps the
		// count for weight, speed and writeInfo.
		len *= 2;
		float[] vertex = { 0, 2, 0, 2, 2, 0, 2, 2, len, 0, 2, len, 0, 0, 0, 2, 0, 0, 2, 0, len, 0, 0, len };
		setModel(new BoxShape(vertex, TextureEnum.WHITE.getAsInfo()));
		setCenterLocal(MutVector.iDivision(new MutVector().set(1, 1, 1), new MutVector().set(1, 1, length), CORE_WEIGHT * length, CORE_WEIGHT));
		Matrix tensor = new Matrix();
		tensor.add(PhysicsObject.getBoxTensor(2, 2, len, CORE_WEIGHT * length));
		// Each box tensor is shifted by the offset from the block's center to that box's own
		// middle; the masses CORE_WEIGHT·length and BARREL_WEIGHT add up to getWeight().
		tensor.add(PhysicsObject.getOffsetTensor(new MutVector().set(getCenterLocal(), new MutVector().set(1, 1, len / 2)), CORE_WEIGHT * length));
		tensor.add(PhysicsObject.getBoxTensor(2, 2, 2, BARREL_WEIGHT));
		tensor.add(PhysicsObject.getOffsetTensor(new MutVector().set(getCenterLocal(), new MutVector().set(1, 1, 1)), BARREL_WEIGHT));
		setTensor(tensor);
		setTexture(TextureEnum.WEAPON_RIFLE.getAsInfo());
	}
	@Override
	public int getWeight(){
		// length 3 gives 6 + 3·6 = 24, and endurance 3 + 3·1 = 6.
		return CORE_WEIGHT + length * BARREL_WEIGHT;
	}
	@Override
	public double getInitialEndurance(){
		return CORE_ENDURANCE+length*BARREL_ENDURANCE;
	}
	@Override
	protected boolean shot(Vector pos, MutVector axis){
		// axis is changed in place by adding a random vector of length 0.0075; the bullet is built
		// before the energy check because its kinetic energy sets the cost.
		Bullet bullet = getBullet(pos,axis.add(MutVector.random().resize(0.0075)));
		// Cost is a quarter of the bullet's kinetic energy; on refusal the bullet is dropped and
		// false is returned.
		if(getMachine().useEnergy(bullet.getKineticEnergy()*0.25)){
			shot(bullet,new Sound(SoundEnum.RIFLE,pos,(float) (bullet.getKineticEnergy()*0.04)));
			return true;
		}
		return false;
	}
	@Override
	public void writeInfo(StringBuilder sb){
		// Output form is ClassName(ident,length,place), with the place written by writePlace.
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
		// length 4 gives 1.85 + 0.7 = 2.55.
		return 1.85 + 0.175 * length;
	}

	@Override
	public double getBulletWeight() {
		return 0.25;
	}

	@Override
	public double getReloadSpeed() {
		return 0.0112;
	}

	@Override
	public int getMaxMagazine() {
		return MAX_MAGAZINE;
	}

	@Override
	public Bullet getBullet(Vector pos, Vector axis) {
		return new Bullet(pos,axis,getBulletWeight(),1,getMachine());
	}
}
