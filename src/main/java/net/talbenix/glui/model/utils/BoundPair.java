/*
 * Keeps a Bound and a BoundSphere built from the same geometry and answers each query through
 * both. A test that takes a point or bound succeeds only when both parts agree, and depth takes
 * the smaller of the two. Every mutator is forwarded to both parts, so they stay in step. Extents,
 * center and size come from the Bound alone.
 */
package net.talbenix.glui.model.utils;

import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Face;

public class BoundPair extends AbstractBound {
	private final Bound rect = new Bound();
	private final BoundSphere sphere = new BoundSphere();

	@Override
	public boolean crossing(AbstractBound b) {
		// Against another pair, each part is matched with the part of the same type; against any
		// other bound, both parts test that whole bound.
		if (b instanceof BoundPair) {
			BoundPair bd = (BoundPair) b;
			if (rect.crossing(bd.rect)
					&& sphere.crossing(bd.sphere)) return true;
			return false;
		}
		if (rect.crossing(b)
				&& sphere.crossing(b)) return true;
		return false;
	}

	@Override
	public double getDepth(AbstractBound b) {
		if (b instanceof BoundPair) {
			BoundPair bd = (BoundPair) b;
			// The pair overlaps only as far as the tighter of its two volumes, so the smaller
			// depth is reported.
			return Math.min(rect.getDepth(bd.rect), sphere.getDepth(bd.sphere));
		}
		return Math.min(rect.getDepth(b), sphere.getDepth(b));
	}

	@Override
	public boolean contain(Vector c) {
		if (rect.contain(c)
				&& sphere.contain(c)) return true;
		return false;
	}

	@Override
	public boolean contain(AbstractBound c) {
		if (c instanceof BoundPair) {
			BoundPair bd = (BoundPair) c;
			if (rect.contain(bd.rect)
					&& sphere.contain(bd.sphere)) return true;
			return false;
		}
		if (rect.contain(c)
				&& sphere.contain(c)) return true;
		return false;
	}

	@Override
	public void addBound(AbstractBound b) {
		// Merging a pair into a pair grows each part by the matching part of the other, so each
		// part keeps covering volume of its own kind.
		if (b instanceof BoundPair) {
			BoundPair bd = (BoundPair) b;
			rect.addBound(bd.rect);
			sphere.addBound(bd.sphere);
		} else {
			rect.addBound(b);
			sphere.addBound(b);
		}
	}

	@Override
	public void set(Vector c) {
		rect.set(c);
		sphere.set(c);
	}

	@Override
	public double getMinX() {
		return rect.getMinX();
	}

	@Override
	public double getMaxX() {
		return rect.getMaxX();
	}

	@Override
	public double getMinY() {
		return rect.getMinY();
	}

	@Override
	public double getMaxY() {
		return rect.getMaxY();
	}

	@Override
	public double getMinZ() {
		return rect.getMinZ();
	}

	@Override
	public double getMaxZ() {
		return rect.getMaxZ();
	}

	@Override
	public double getWidth() {
		return rect.getWidth();
	}

	@Override
	public double getHeight() {
		return rect.getHeight();
	}

	@Override
	public double getDepth() {
		return rect.getDepth();
	}

	@Override
	public Vector getCenter() {
		return rect.getCenter();
	}

	@Override
	public double getSize() {
		return rect.getSize();
	}

	@Override
	public void reset() {
		rect.reset();
		sphere.reset();
	}

	@Override
	public void reset(Vector p) {
		rect.reset(p);
		sphere.reset(p);
	}

	@Override
	public void reset(Face face) {
		rect.reset(face);
		sphere.reset(face);
	}

	@Override
	public void expand(double size) {
		rect.expand(size);
		sphere.expand(size);
	}

	@Override
	public boolean exist() {
		if (rect.exist() && sphere.exist()) return true;
		return false;
	}

	
}
