/*
 * Drives MoveBot toward a waypoint built from the target_x, target_y and target_z parameters. A
 * change flag, true at start, makes the next update send the waypoint. Without a change it is
 * re-sent on about one update in twenty, and MoveBot.update runs on every update.
 */
package net.talbenix.craftalos.bot;

import net.talbenix.craftalos.bot.module.MoveBot;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.system.OperationEvent.KeyState;

public class RaceBot extends Bot {
	private final MoveBot move;
	private boolean targetChanged = true;
	private MutVector targetPos = new MutVector();
	
	public RaceBot(Model self, Model map) {
		super(self, map);
		move = new MoveBot(this, 0D);
	}
	
	@Override
	public void setParameter(String name, double value) {
		switch(name) {
			// Each call changes one axis and flags a resend. Other names go to Bot, which logs
			// them.
			case "target_x": targetPos.set(value, targetPos.getY(), targetPos.getZ()); targetChanged = true; return;
			case "target_y": targetPos.set(targetPos.getX(), value, targetPos.getZ()); targetChanged = true; return;
			case "target_z": targetPos.set(targetPos.getX(), targetPos.getY(), value); targetChanged = true; return;
			default: super.setParameter(name, value);
		}
	}
	
	@Override
	protected void update(KeyState key, MutVector camera) {
		if(targetChanged || Math.random() < 0.05D) {
			move.setTarget(targetPos, false);
			targetChanged = false;
		}
		
		move.update();
	}
}
