/*
 * Declares three per-step hooks, plus a holder for a force and a torque that are each split into p
 * and c parts.
 */
package net.talbenix.craftalos.phisics;

import net.talbenix.glui.amount.MutVector;

public interface Connection {
	public void keepConnection();
	public void calcFixPoint();
	public void calcFunction();
	public static class SplitedTorqueForce {
		public final MutVector pTorque;
		public final MutVector cTorque;
		public final Force pForce;
		public final Force cForce;
		public SplitedTorqueForce(Force pForce, Force cForce, MutVector pTorque, MutVector cTorque) {
			this.pForce = pForce;
			this.cForce = cForce;
			this.pTorque = pTorque;
			this.cTorque = cTorque;
		}
	}
	/**
	 * By default the whole force goes to pForce and the other three slots are null; splitTorque
	 * likewise fills only pTorque.
	 */
	default SplitedTorqueForce splitForce(final Force force) {
		return new SplitedTorqueForce(force, null, null, null);
	}
	default SplitedTorqueForce splitTorque(final MutVector torque) {
		return new SplitedTorqueForce(null, null, torque, null);
	}
}
