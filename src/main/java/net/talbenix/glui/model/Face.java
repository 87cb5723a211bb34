package net.talbenix.glui.model;

import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.utils.Bound;

/**
 * One triangle of a {@link Shape}. The points and the normal are the shape's own global vectors,
 * so they follow the shape whenever it recomputes its coordinates.
 */
public final class Face {
	private final Vector[] points;
	private final Vector normal;
	private final Bound bound = new Bound();
	/** Per edge (i, i+1): whether the edge lies inside a plane of the model (InFaceEdgeDetector). */
	private final boolean[] inPlane = new boolean[3];

	public Face(Vector a, Vector b, Vector c, Vector normal) {
		this.points = new Vector[] { a, b, c };
		this.normal = normal;
	}

	public Vector getA() {
		return points[0];
	}

	public Vector getB() {
		return points[1];
	}

	public Vector getC() {
		return points[2];
	}

	/** @param i 0, 1 or 2 for A, B or C */
	public Vector get(int i) {
		return points[i];
	}

	public Vector getNormal() {
		return normal;
	}

	/** Rebuilds the bound over the three current points. */
	public void setBound() {
		bound.reset();
		bound.addFace(this);
	}

	public Bound getBound() {
		return bound;
	}

	public void setInPlane(int edge, boolean inPlane) {
		this.inPlane[edge] = inPlane;
	}
}
