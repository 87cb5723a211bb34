/*
 * Represents one contact between a physics object A and a world object B, built from a touch test.
 * addForce pushes A and also pushes B with the reversed force when B is physical. It sums what it
 * applies into a force vector shared with the swapped view from rev(). causeDamage turns that
 * summed normal force and the change in relative velocity into a clash sound and part damage.
 */
package net.talbenix.craftalos.phisics;

import net.talbenix.craftalos.entity.EntityParent;
import net.talbenix.craftalos.entity.Sound;
import net.talbenix.craftalos.game.Part;
import net.talbenix.craftalos.sound.SoundEnum;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Shape;

class TouchConstraint {

	private final Vector pos;
	final Vector vec;

	final PhysicsObject objectA;
	final WorldObject objectB;
	private final Shape shapeA, shapeB;
	final boolean isStatic;
	final double dvObjective;
	final double fakeWeight;
	private final boolean rev;

	private final MutVector force;

	TouchConstraint(TouchTestResult result, boolean isStatic, double dvObjective) {
		pos = result.getPos();
		vec = result.getVec();
		objectA = (PhysicsObject) result.getObjectA();
		objectB = result.getObjectB();
		shapeA = result.getShapeA();
		shapeB = result.getShapeB();
		this.isStatic = isStatic;
		this.dvObjective = dvObjective;
		fakeWeight = calcFakeWeight(result.getVec());
		rev = false;
		force = new MutVector();
	}

	/**
	 * objectB must be a PhysicsObject, else the cast throws ClassCastException; the force vector
	 * is the same object as the original's.
	 */
	private TouchConstraint(TouchConstraint rev) {
		pos = rev.pos;
		vec = new MutVector().set(rev.vec).reverse();
		objectA = (PhysicsObject) rev.objectB;
		objectB = rev.objectA;
		shapeA = rev.shapeB;
		shapeB = rev.shapeA;
		isStatic = rev.isStatic;
		dvObjective = rev.dvObjective;
		fakeWeight = rev.fakeWeight;
		this.rev = true;
		force = rev.force;
	}

	TouchConstraint rev() {
		return new TouchConstraint(this);
	}

	MutVector getRelative() {
		return new MutVector().set(objectB.getMove(pos), objectA.getMove(pos));
	}

	MutVector getNewRelative() {
		return new MutVector().set(objectB.getNewMove(pos), objectA.getNewMove(pos));
	}

	void addForce(final Vector force) {
		if (objectB.isPhysically()) {
			((PhysicsObject) objectB)
					.addForce(new Force(pos, new MutVector().set(force).reverse()));
		}
		objectA.addForce(new Force(pos, force));

		// Reversed views add with -1, so the shared total keeps the original contact's
		// orientation.
		this.force.add(force, rev ? -1 : 1);
	}

	void causeDamage(EntityParent entities) {
		// Skipped for the swapped view, so a contact and its rev() are not counted twice.
		if (rev) {
			return;
		}
		MutVector rv = getRelative();
		double dv = Vector.Dot(new MutVector().set(rv, getNewRelative()), vec);
		double rvo = rv.toOrthogonal(vec).getSize();
		double f = Vector.Dot(force, vec);
		double p = f * dv * dv;
		// A sound plays when p exceeds 5; for example p 10 gives volume 0.5, and p 15 or more
		// gives 1.
		if (p * 0.1 > 0.5) {
			Sound s = new Sound(SoundEnum.CLASH, pos, (float) Math.min(p * 0.1 - 0.5, 1));
			synchronized (entities) {
				entities.add(s);
			}
		}
		// For example p 200 and f*rvo 100 give (30+15-30)*1.25 = 18.75, which is above 10, so each
		// part takes 9.375 machine damage.
		p = (p * 0.15 + f * rvo * 0.15 - 30) * 1.25;
		if (p > 10) {
			if (objectA instanceof Part) {
				((Part) objectA).getMachine().damage(p * 0.5);
				((Part) objectA).getByShape(shapeA).damagePropagation(p * 0.5);
			}
			if (objectB instanceof Part) {
				((Part) objectB).getMachine().damage(p * 0.5);
				((Part) objectB).getByShape(shapeB).damagePropagation(p * 0.5);
			}
		}
	}

	double calcFakeWeight(Vector force) {
		return calcFakeWeight(new Force(pos, force));
	}

	private double calcFakeWeight(Force force) {
		double fa = 0, fb = 0;
		fa = 1 / objectA.getFakeWeight(force);
		if (objectB.isPhysically()) {
			fb = 1 / ((PhysicsObject) objectB).getFakeWeight(force);
		}
		// Combines the inverse fake weights like a reduced mass, so weights 2 and 2 give 1; a
		// non-physical B adds nothing and leaves A's weight.
		return 1 / (fa + fb);
	}

}
