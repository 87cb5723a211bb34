/*
 * Turret with no movement. About one update in ten it asks TargetManager for a target, found
 * within 700 and kept until 750, and hands it to ShootBot. ShootBot runs on every update with the
 * last target it was given.
 */
package net.talbenix.craftalos.bot;

import net.talbenix.craftalos.bot.module.ShootBot;
import net.talbenix.craftalos.bot.module.TargetManager;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.system.OperationEvent.KeyState;

public class JunkTurretBot extends Bot {
	private static final double FORGET_DISTANCE =  750D;
	private static final double  FIND_DISTANCE  =  700D;
	private final TargetManager target;
	private final ShootBot shoot = new ShootBot(this, 1.75D, false, 750D);
	
	public JunkTurretBot(Model self, Model map) {
		super(self, map);
		target = new TargetManager(this, FIND_DISTANCE, FORGET_DISTANCE);
	}
	
	@Override
	protected void update(KeyState key, MutVector camera) {
		if(Math.random() < 0.1D) {
			target.update();
			shoot.setTarget(target.getTarget());
		}
		
		shoot.update();
	}
}
