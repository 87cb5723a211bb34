/*
 * Keeps the current enemy for other modules to read through getTarget. With no target it takes the
 * nearest enemy inside findDistance. With a target it switches only to one 1.75 times closer, and
 * it drops the target once it is beyond forgetDistance.
 */
package net.talbenix.craftalos.bot.module;

import net.talbenix.craftalos.bot.Bot;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.system.OperationEvent;

public class TargetManager extends Bot {

	private final double findDistance;
	private final double forgetDistance;

	private Model target;

	public TargetManager(Bot bot, double findDistance, double forgetDistance) {
		super(bot);
		this.findDistance = findDistance;
		this.forgetDistance = forgetDistance;
	}

	@Override
	protected void update(OperationEvent.KeyState key, MutVector camera) {
		Model nextTarget = getNearestEnemy();
		if (target == null) {
			if (nextTarget != null && getDistance(nextTarget).getSize() < findDistance) {
				target = nextTarget;
			}
		} else {
			// switch only to a much closer enemy
			if (nextTarget != null && getDistance(nextTarget).getSize() * 1.75 < getDistance(target).getSize()) {
				target = nextTarget;
			}
			// This check runs after a possible switch, so it also applies to an enemy just chosen.
			if (getDistance(target).getSize() > forgetDistance) {
				target = null;
			}
		}
	}

	public Model getTarget() {
		return target;
	}
	
	public boolean hasTarget() {
		return getTarget() != null;
	}
}
