/*
 * Long-range turret. About one update in five it refreshes the TargetManager target, found within
 * 1500 and dropped beyond 2000, and passes it to ShootBot. ShootBot runs on every update, so
 * aiming continues between refreshes with the last target.
 */
package net.talbenix.craftalos.bot;

import net.talbenix.craftalos.bot.module.ShootBot;
import net.talbenix.craftalos.bot.module.TargetManager;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.system.OperationEvent.KeyState;

public class LongTurretBot extends Bot {
	private static final double FORGET_DISTANCE = 2000D;
	private static final double  FIND_DISTANCE  = 1500D;
	private final TargetManager target;
	private final ShootBot shoot = new ShootBot(this, 5D, true, 2000D);
	
	public LongTurretBot(Model self, Model map) {
		super(self, map);
		target = new TargetManager(this, FIND_DISTANCE, FORGET_DISTANCE);
	}

	@Override
	protected void update(KeyState key, MutVector camera) {
		if(Math.random() < 0.2D) {
			target.update();
			shoot.setTarget(target.getTarget());
		}
		shoot.update();
	}
}
