/*
 * Converts one contact's velocity error into a force along the normal, plus a friction force
 * capped by that normal force.
 */
package net.talbenix.craftalos.phisics;

import net.talbenix.glui.amount.MutVector;

class TouchBuf {
	
	private final TouchConstraint touch;
	private final double dv;
	private final MutVector relative;
	
	public TouchBuf(TouchConstraint tc, double dv, MutVector relative) {
		this.dv = dv;
		this.touch = tc;
		this.relative = relative;
	}
	
	double getDv() {
		return dv;
	}
	
	void couputeForce(int i) {
		double f = dv*touch.fakeWeight;
		// Force is scaled down as passes go on: 1.1 for passes below 3, falling to 0.05 from pass
		// 20.
		if(i < 3)
			f *= 1.1;
		else if(i < 10)
			f *= 0.9;
		else if(i < 15)
			f *= 0.55;
		else if(i < 20)
			f *= 0.2;
		else
			f *= 0.05;
		// Keeps only the tangential part of the relative velocity.
		relative.toOrthogonal(touch.vec);
		double size = touch.calcFakeWeight(relative)*relative.getSize();
		if(touch.isStatic) {//摩擦力処理
			// Friction is capped at friction_s (0.9) of the normal force when the contact is
			// static, and at friction (0.4) otherwise.
			if(size > Math.abs(f)*PhysicsParent.friction_s)
				size = Math.abs(f)*PhysicsParent.friction_s;
		}else {
			if(size > Math.abs(f)*PhysicsParent.friction)
				size = Math.abs(f)*PhysicsParent.friction;
		}
		
		// The friction is pointed against the sliding direction and raised by 1%.
		relative.resize(-size * 1.01);
		touch.addForce(relative.add(touch.vec, f));
	}
	
}
