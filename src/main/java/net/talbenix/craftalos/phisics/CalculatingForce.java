/*
 * Sums normal and friction contributions against a fixed direction and exposes their combined
 * force and its reverse as lazily cached Force objects. A normal sum that does not point along the
 * direction clears both sums and disables the force.
 */
package net.talbenix.craftalos.phisics;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;

public class CalculatingForce {

	private final Vector direction;
	private boolean enable = false;
	private final MutVector force = new MutVector();
	private final MutVector rForce = new MutVector();
	private final MutVector nForce = new MutVector();
	private final MutVector fForce = new MutVector();
	private Force forceCache;
	private Force rForceCache;

	public CalculatingForce(Vector dir) {
		this.direction = dir;
	}

	/**
	 * The cache is cleared only by addForce, so pos takes effect on the first call after an
	 * update; later calls return that Force unchanged.
	 */
	public Force getForce(Vector pos) {
		if (this.forceCache == null) {
			this.forceCache = new Force(pos, this.force);
		}
		return this.forceCache;
	}

	public Force getRevForce(Vector pos) {
		if (this.rForceCache == null) {
			this.rForceCache = new Force(pos, this.rForce);
		}
		return this.rForceCache;
	}

	public Vector getNormalForce() {
		return this.nForce;
	}

	public void addForce(Vector n, Vector f, double friction, boolean rev) {
		if (rev) {
			this.nForce.add(n, -1);
			this.fForce.add(f, -1);
		} else {
			this.nForce.add(n);
			this.fForce.add(f);
		}
		updateForce(friction);
	}

	public boolean isEnable() {
		return this.enable;
	}

	private void updateForce(double friction) {
		// A non-positive dot product means the normal points against or across the direction.
		if (Vector.Dot(this.nForce, this.direction) <= 0) {
			this.nForce.set(Vector.ZERO);
			this.fForce.set(Vector.ZERO);
			this.enable = false;
		} else {
			// Friction is capped at the normal size times the coefficient: normal 10, friction 0.5
			// and friction size 8 resize to 5.
			if (this.fForce.getSize() > this.nForce.getSize() * friction) {
				this.fForce.resize(this.nForce.getSize() * friction);
			}
			this.force.set(this.nForce).add(this.fForce);
			this.rForce.set(this.force).reverse();
			this.enable = true;
		}
		// Dropping both caches makes the next getter build a fresh Force.
		this.forceCache = null;
		this.rForceCache = null;
	}

}
