/*
 * General tank. About one update in five it refreshes the target, found within 1500 and kept to
 * 2000, aims ShootBot at it, and points MoveBot at its position, or null when there is no target.
 * Between refreshes both modules keep acting on the last values. Subclasses or callers can pick
 * the bullet speed and move distance through the second constructor.
 */
package net.talbenix.craftalos.bot;

import net.talbenix.craftalos.bot.module.MoveBot;
import net.talbenix.craftalos.bot.module.ShootBot;
import net.talbenix.craftalos.bot.module.TargetManager;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.system.OperationEvent.KeyState;

public class TankBot extends Bot {
	private static final double FORGET_DISTANCE = 2000D;
	private static final double  FIND_DISTANCE  = 1500D;
	private final TargetManager target;
	private final MoveBot move;
	private final ShootBot shoot;
	
	public TankBot(Model self, Model map) {
		// The default setup uses 2.75 as the bullet speed and 75 as the move target distance.
		this(self, map, 2.75D, 75D);
	}
	
	public TankBot(Model self, Model map, double bulletSpeed, double targetDistance) {
		super(self, map);
		this.move = new MoveBot(this, targetDistance);
		// Only bulletSpeed varies here; the other two ShootBot arguments are fixed at true and
		// 1200.
		this.shoot = new ShootBot(this, bulletSpeed, true, 1200D);
		this.target = new TargetManager(this, FIND_DISTANCE, FORGET_DISTANCE);
	}

	@Override
	protected void update(KeyState key, MutVector camera) {
		if(Math.random() < 0.2D) {
			target.update();
			shoot.setTarget(target.getTarget());
			move.setTarget(target.hasTarget() ? getPos(target.getTarget()) : null, true);
		}
		
		shoot.update();
		move.update();
	}
}
