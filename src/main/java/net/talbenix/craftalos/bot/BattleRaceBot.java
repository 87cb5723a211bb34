/*
 * Drives toward a waypoint with MoveBot while ShootBot fires at the target TargetManager finds
 * within 1500 and drops beyond 2000. setParameter flags the waypoint as changed, and the next
 * update passes it to MoveBot. The shooting target refreshes on about one update in five, and both
 * modules run on every update.
 */
package net.talbenix.craftalos.bot;

import net.talbenix.craftalos.bot.module.MoveBot;
import net.talbenix.craftalos.bot.module.ShootBot;
import net.talbenix.craftalos.bot.module.TargetManager;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.system.OperationEvent.KeyState;

public class BattleRaceBot extends Bot {
	private static final double FORGET_DISTANCE = 2000D;
	private static final double  FIND_DISTANCE  = 1500D;
	private final MoveBot move;
	private final TargetManager target;
	private final ShootBot shoot;
	private boolean targetChanged = true;
	private MutVector targetPos = new MutVector();
	
	public BattleRaceBot(Model self, Model map) {
		super(self, map);
		move = new MoveBot(this, 0D);
		shoot = new ShootBot(this, 2.75D, true, 1200D);
		target = new TargetManager(this, FIND_DISTANCE, FORGET_DISTANCE);
	}
	
	@Override
	public void setParameter(String name, double value) {
		switch(name) {
			// Each call changes a single axis. If the axes arrive across separate updates, MoveBot
			// can receive a partly updated point before the rest follow.
			case "target_x": targetPos.set(value, targetPos.getY(), targetPos.getZ()); targetChanged = true; return;
			case "target_y": targetPos.set(targetPos.getX(), value, targetPos.getZ()); targetChanged = true; return;
			case "target_z": targetPos.set(targetPos.getX(), targetPos.getY(), value); targetChanged = true; return;
			default: super.setParameter(name, value);
		}
	}
	
	@Override
	protected void update(KeyState key, MutVector camera) {
		// targetChanged starts true, so the first update always sends the waypoint. Even without a
		// change, the waypoint is re-sent on a random 5% of updates.
		if(targetChanged || Math.random() < 0.05D) {
			move.setTarget(targetPos, false);
			targetChanged = false;
		}
		
		if(Math.random() < 0.2D) {
			target.update();
			shoot.setTarget(target.getTarget());
		}
		
		move.update();
		shoot.update();
	}
}
