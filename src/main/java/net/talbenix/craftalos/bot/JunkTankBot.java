/*
 * Short-range tank. On about one update in ten it refreshes the target, found within 1000 and kept
 * until 1200, aims ShootBot at it, and sends MoveBot to its position, or null when there is none.
 * Between refreshes both modules act on the last values, and they update every frame.
 */
package net.talbenix.craftalos.bot;

import net.talbenix.craftalos.bot.module.MoveBot;
import net.talbenix.craftalos.bot.module.ShootBot;
import net.talbenix.craftalos.bot.module.TargetManager;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.system.OperationEvent.KeyState;

public class JunkTankBot extends Bot {
	private static final double FORGET_DISTANCE = 1200D;
	private static final double  FIND_DISTANCE  = 1000D;
	private final TargetManager target;
	/**
	 * Field initialisers run after super(self, map) returns, so the bot is already set up when
	 * these modules receive it.
	 */
	private final MoveBot move = new MoveBot(this, 100D);
	private final ShootBot shoot = new ShootBot(this, 2.25D, false, 700D);
	
	public JunkTankBot(Model self, Model map) {
		super(self, map);
		target = new TargetManager(this, FIND_DISTANCE, FORGET_DISTANCE);
	}

	@Override
	protected void update(KeyState key, MutVector camera) {
		if(Math.random() < 0.1D) {
			target.update();
			shoot.setTarget(target.getTarget());
			move.setTarget(target.hasTarget() ? getPos(target.getTarget()) : null, true);
		}
		
		shoot.update();
		move.update();
	}
}
