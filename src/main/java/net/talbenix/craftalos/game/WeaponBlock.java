/*
 * Runs the firing cycle shared by weapon blocks: a control value arms the trigger, update reloads
 * and fires, and subclasses supply speed, bullet and the actual shot. Each update first keeps a
 * BulletPredict entity in step while the machine's fire control is on. It then refills the
 * magazine once reload reaches 1, and fires if armed and loaded. The fire flag is cleared at the
 * end of every update, so setValue has to be called again before each tick to keep firing.
 */
package net.talbenix.craftalos.game;

import net.talbenix.craftalos.entity.Bullet;
import net.talbenix.craftalos.entity.BulletPredict;
import net.talbenix.craftalos.entity.Sound;
import net.talbenix.craftalos.phisics.Force;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.TextureInfo;
import net.talbenix.glui.model.model.BoxShape;

public abstract class WeaponBlock extends FunctionalBlock {
	private final Machine machine;
	private boolean fire = false;
	private int magazine = 0;
	/**
	 * Starting at 1 with an empty magazine makes the first update load the magazine at once.
	 */
	private double reload = 1;
	private final Vector posLocal;
	private final MutVector pos = new MutVector();
	private final MutVector axis = new MutVector();
	private BulletPredict predict = null;
	
	protected WeaponBlock(Machine machine, String ident, Vector posLocal) {
		super(ident);
		this.machine = machine;
		this.posLocal = posLocal;
	}
	
	protected void setTexture(TextureInfo sideTex) {
		// Indices 8 and 9 get the muzzle tile and 6, 7, 10 and 11 the given side tile. The rest
		// keep the plain weapon tile.
		for (int i = 0; i < 12; i++)
			((BoxShape) getModel()).setTex(i, TextureEnum.WEAPON.getAsInfo());
		((BoxShape) getModel()).setTex(8, TextureEnum.WEAPON_MUZZLE.getAsInfo());
		((BoxShape) getModel()).setTex(9, TextureEnum.WEAPON_MUZZLE.getAsInfo());
		((BoxShape) getModel()).setTex(6, sideTex);
		((BoxShape) getModel()).setTex(7, sideTex);
		((BoxShape) getModel()).setTex(10, sideTex);
		((BoxShape) getModel()).setTex(11, sideTex);
	}
	
	@Override
	protected void setValue(double value) {
		fire = (value != 0);
	}

	@Override
	protected double getValue() {
		// Reports loaded shots while any remain, otherwise reload progress between 0 and 1.
		return (magazine != 0) ? magazine : reload;
	}
	
	public abstract double getSpeed();
	public abstract double getBulletWeight();
	public abstract double getReloadSpeed();
	public int getMaxMagazine() {
		return 1;
	}
	
	public abstract Bullet getBullet(Vector pos, Vector axis);
	
	protected abstract boolean shot(Vector pos, MutVector axis);
	
	/**
	 * Pushes the part back along the axis field, as last set by update, by the bullet's kinetic
	 * energy.
	 */
	protected void shot(Bullet bullet, Sound sound) {
		getMachine().addEntity(bullet);
		getMachine().addEntity(sound);
		getPart().addForce(new Force(getCenter(), new MutVector().set(axis).resize(-bullet.getKineticEnergy())));
	}
	
	@Override
	public String getPrefix() {
		return "WEAPON_";
	}
	
	@Override
	public void update() {
		if (isAlive() && machine.isFcsEnable()) {
			if (predict == null) {
				predict = new BulletPredict(getMachine());
				getMachine().addEntity(predict);
			}
			getModel().LocalToGlobalCoord(pos, posLocal);
			getModel().LocalToGlobal(axis, Vector.Z_AXIS);
			// Launch velocity is the muzzle direction scaled to getSpeed plus half the part's
			// movement at the muzzle point. Firing uses the same formula, so the prediction
			// matches the real shot.
			predict.set(pos, axis.resize(getSpeed()).add(getPart().getMove(pos), 0.5));
		} else if (predict != null) {
			predict.disable();
			predict = null;
		}
		// Refills only after reload reaches 1. Reload then restarts at 0 and climbs by
		// getReloadSpeed each tick, capped at 1.
		if (magazine != getMaxMagazine()) {
			if (reload >= 1) {
				magazine = getMaxMagazine();
				reload = 0;
			}
		}
		reload = Math.min(reload + getReloadSpeed(), 1);
		if (isAlive() && fire && magazine >= 1) {
			getModel().LocalToGlobalCoord(pos, posLocal);
			getModel().LocalToGlobal(axis, Vector.Z_AXIS);
			// Magazine and reload change only when the subclass reports that the shot really
			// happened.
			if (shot(pos, axis.resize(getSpeed()).add(getPart().getMove(pos), 0.5))) {
				magazine--;
				reload = 0;
			}
		}
		fire = false;
	}
}
