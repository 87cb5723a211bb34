/*
 * Declares the operations shared by bounding volumes: overlap and containment tests against points
 * and other bounds, an overlap depth, growth to cover a point, bound or face, axis extents, a
 * center with a size, outward expansion, and an empty state reported by exist. Each subclass
 * answers these from its own shape.
 */
package net.talbenix.glui.model.utils;

import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Face;

public abstract class AbstractBound {
	public abstract boolean crossing(AbstractBound bound);
	public abstract double getDepth(AbstractBound bound);
	public abstract boolean contain(Vector c);
	public abstract boolean contain(AbstractBound c);
	public abstract void addBound(AbstractBound bound);
	public abstract void set(final Vector c);
	public abstract double getMinX();
	public abstract double getMaxX();
	public abstract double getMinY();
	public abstract double getMaxY();
	public abstract double getMinZ();
	public abstract double getMaxZ();
	public abstract double getWidth();
	public abstract double getHeight();
	public abstract double getDepth();
	public abstract Vector getCenter();
	public abstract double getSize();
	public abstract void reset();
	public abstract void reset(Vector p);
	public abstract void reset(Face face);
	public abstract void expand(double size);
	public abstract boolean exist();
}
