/*
 * Tracks a sphere as a center and a radius, where a negative radius marks it empty. Growth through
 * set, addBound and reset(Face) merges the current sphere with a new point or sphere into one
 * sphere whose radius is half the span across both. The overlap, containment and extent queries
 * read the center and radius directly.
 */
package net.talbenix.glui.model.utils;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Face;

public class BoundSphere extends AbstractBound {
	private final MutVector center = new MutVector();
	/**
	 * A value of -1 means empty. sizeSqr caches size squared for contain(Vector), and reset sets
	 * it to -1, so that test then fails for every point.
	 */
	private transient double size = -1;
	private transient double sizeSqr = 0;

	public BoundSphere() {
		reset();
	}

	@Override
	public boolean crossing(AbstractBound b) {
		if (Math.sqrt(center.getDistS(b.getCenter())) < size + b.getSize()) return true;
		return false;
	}

	@Override
	public double getDepth(AbstractBound b) {
		double a = size + b.getSize() - Math.sqrt(center.getDistS(b.getCenter()));
		// Returns the squared overlap: radii 3 and 2 with centers 1 apart give (3+2-1)^2 = 16, and
		// separated spheres give 0.
		return (a > 0)? a*a : 0;
	}

	@Override
	public boolean contain(Vector c) {
		if (center.getDistS(c) <= sizeSqr) return true;
		return false;
	}

	@Override
	public boolean contain(AbstractBound b) {
		if (Math.sqrt(center.getDistS(b.getCenter())) + b.getSize() <= size) return true;
		return false;
	}

	@Override
	public void addBound(AbstractBound b) {
		if (size < 0 || !contain(b)) {
			set(b.getCenter(), b.getSize());
		}
	}

	@Override
	public void set(final Vector c) {
		set(c, 0);
	}

	private void set(final Vector c, double s) {
		if (size < 0) {
			center.set(c);
			size = s;
			sizeSqr = size*size;
			return;
		}
		Vector d = new MutVector().set(center, c);
		if (d.getSize() + s > size) {
			// When the centers coincide and the incoming radius is larger, the center is kept and
			// the incoming radius is taken.
			if (d.getSize() == 0) {
				size = s;
				sizeSqr = size * size;
				return;
			}
			center.add(d, -size / d.getSize());
			// Radius 1 merged with a point 3 away gives (1+3+0)/2 = 2, and the two shifts move the
			// center a net 2-1 = 1 along d.
			size = (size + d.getSize() + s) * 0.5;
			sizeSqr = size * size;
			center.add(d, size / d.getSize());
		}
	}

	@Override
	public double getMinX() {
		return center.getX() - size;
	}

	@Override
	public double getMaxX() {
		return center.getX() + size;
	}

	@Override
	public double getMinY() {
		return center.getY() - size;
	}

	@Override
	public double getMaxY() {
		return center.getY() + size;
	}

	@Override
	public double getMinZ() {
		return center.getZ() - size;
	}

	@Override
	public double getMaxZ() {
		return center.getZ() + size;
	}

	@Override
	public double getWidth() {
		return size * 2.0;
	}

	@Override
	public double getHeight() {
		return size * 2.0;
	}

	@Override
	public double getDepth() {
		return size * 2.0;
	}

	@Override
	public Vector getCenter() {
		return center;
	}

	@Override
	public double getSize() {
		// The radius is clamped so that an empty sphere reports 0 to other bounds' tests.
		return Math.max(0, size);
	}

	@Override
	public void reset() {
		size = -1;
		sizeSqr = -1;
	}

	@Override
	public void reset(Vector p) {
		center.set(p);
		size = 0;
		sizeSqr = 0;
	}

	@Override
	public void reset(Face face) {
		reset(face.getA());
		set(face.getB());
		set(face.getC());
	}

	@Override
	public void expand(double size) {
		// Expanding an empty sphere (size -1) by 1 gives radius 0, which makes exist() true.
		this.size += size;
		sizeSqr = this.size * this.size;
	}

	@Override
	public boolean exist() {
		if (size >= 0) return true;
		return false;
	}
	
}
