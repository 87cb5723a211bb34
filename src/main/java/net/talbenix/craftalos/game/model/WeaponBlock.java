/*
 * Fires shots each time update runs. setValue arms a trigger that lasts one update, and a shot
 * happens when the block is alive, loaded and the interval has refilled. When the machine's FCS
 * flag is on, it also keeps a BulletPredict entity showing the estimated launch velocity.
 * Subclasses supply speed, reload speed, bullet and the shot itself.
 */
package net.talbenix.craftalos.game.model;

import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.game.entity.Bullet;
import net.talbenix.craftalos.game.entity.BulletPredict;
import net.talbenix.craftalos.game.entity.Sound;
import net.talbenix.craftalos.phisics.Force;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.TextureInfo;
import net.talbenix.glui.model.model.BoxShape;

public abstract class WeaponBlock extends FunctionalBlock{
	private final Machine machine;
	
	/**
	 * Cleared at the end of every update, so the trigger must be set again for each shot.
	 */
	private boolean fire = false;

	private int magazine = 0;

	/**
	 * Rises 0.2 per update and is capped at 1.0, so the == 1.0 test succeeds 5 updates after a
	 * shot.
	 */
	private double interval = 1.0;
	
	/**
	 * Rises by getReloadSpeed × 0.05 / 15 per update, so a reload speed of 3 fills it in 100
	 * updates.
	 */
	private double reload = 1.0;
	
	private final Vector posLocal;
	private final MutVector pos = new MutVector();
	private final MutVector axis = new MutVector();
	
	private BulletPredict predict = null;
	
	protected WeaponBlock(Machine machine,String ident, Vector posLocal) {
		super(ident);
		this.machine = machine;
		this.posLocal = posLocal;
	}

	protected void setTexture(TextureInfo sideTex) {
		// All 12 texture slots get the weapon texture first, then 8 and 9 get the muzzle texture
		// and 6, 7, 10 and 11 get sideTex.
		for(int i=0;i<12;i++) {
			((BoxShape)getModel()).setTex(i, TextureEnum.WEAPON.getAsInfo());
		}
		((BoxShape)getModel()).setTex(8, TextureEnum.WEAPON_MUZZLE.getAsInfo());
		((BoxShape)getModel()).setTex(9, TextureEnum.WEAPON_MUZZLE.getAsInfo());
		((BoxShape)getModel()).setTex(6, sideTex);
		((BoxShape)getModel()).setTex(7, sideTex);
		((BoxShape)getModel()).setTex(10, sideTex);
		((BoxShape)getModel()).setTex(11, sideTex);
	}

	@Override
	protected void setValue(double value) {
		this.fire = value != 0;
	}

	@Override
	protected double getValue() {
		// Returns the loaded rounds, or the reload progress while the magazine is empty.
		return magazine != 0 ? magazine : reload;
	}

	public abstract double getSpeed();
	
	public abstract double getBulletWeight();
	
	public abstract double getReloadSpeed();
	
	public int getMaxMagazine() {
		return 1;
	}

	public abstract Bullet getBullet(Vector pos, Vector vel);

	protected abstract boolean shot(Vector pos, MutVector vel);

	/**
	 * axis already holds the launch velocity, so the recoil pushes the part backward along it with
	 * a size equal to the bullet's kinetic energy.
	 */
	protected void shot(Bullet bullet, Sound sound) {
		// add to machine
		getMachine().addEntity(bullet);
		getMachine().addEntity(sound);
		// recoil
		getPart().addForce(new Force(getCenter(),
				new MutVector().set(axis).resize(-bullet.getKineticEnergy())));
	}
	
	@Override
	public String getPrefix() {
		return "WEAPON_";
	}

	@Override
	public void update() {

		// Display of estimated trajectory
		if(isAlive() && machine.isFcsEnable()) {
			if(predict == null) {
				predict = new BulletPredict(getMachine());
				getMachine().addEntity(predict);
			}
			getModel().LocalToGlobalCoord(pos, posLocal);
			getModel().LocalToGlobal(axis, Vector.Z_AXIS);
			// The launch velocity is the muzzle axis scaled to getSpeed plus half of the part's
			// movement at the muzzle.
			predict.set(pos, axis.resize(getSpeed())
					.add(getPart().getMove(pos), 0.5));
		}else if(predict != null) {
			predict.disable();
			predict = null;
		}

		// A shot resets reload to 0, so the magazine refills only after a full reload following
		// the last shot.
		if(magazine != getMaxMagazine() && reload >= 1.0) {
			magazine = getMaxMagazine();
			reload = 0.0;
		}

		// Reload of magazine
		reload = Math.min(reload + getReloadSpeed() * 0.05 / 15, 1.0);

		// interval between fire
		interval = Math.min(interval + 0.2, 1.0);

		if (isAlive() && fire && magazine >= 1 && interval == 1.0) {
			getModel().LocalToGlobalCoord(pos, posLocal);
			getModel().LocalToGlobal(axis, Vector.Z_AXIS);
			// If shot returns false, no round, reload or interval is used.
			if(shot(pos, axis.resize(getSpeed()).add(getPart().getMove(pos), 0.5))) {
				magazine--;
				reload = 0.0;
				interval = 0.0;
			}
		}
		fire = false;
	}
}
