/*
 * Pairs a force vector with the point it acts on; both references are stored as given.
 */
package net.talbenix.craftalos.phisics;

import net.talbenix.glui.amount.Vector;

public class Force {
	private final Vector point;
	private final Vector force;

	public Force(final Vector point, final Vector force) {
		this.point = point;
		this.force = force;
	}

	public Vector getPoint() {
		return point;
	}

	public Vector getForce() {
		return force;
	}
}
