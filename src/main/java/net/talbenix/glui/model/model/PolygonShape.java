/*
 * Builds a single textured triangle, either from three given points with optional per-corner
 * normals or as a width by height triangle anchored at the origin. The maps are the identity, and
 * one five-float texture entry covers the face.
 */
package net.talbenix.glui.model.model;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Shape;
import net.talbenix.glui.model.TextureInfo;

public class PolygonShape extends Shape {

	private static final long serialVersionUID = 139744172560743082L;
	private static final int VERTEX_MAP[] = new int[3];
	static {
		// Slot 0 keeps the default 0, so both this map and FACES are the identity 0,1,2.
		VERTEX_MAP[1] = 1; VERTEX_MAP[2] = 2;
	}
	private static final int FACES[] = new int[3];
	static {
		FACES[1] = 1; FACES[2] = 2;
	}
	private final float tex[];

	public PolygonShape(Vector v1, Vector v2, Vector v3, TextureInfo tex) {
		this(v1, v2, v3, new Vector[] {}, tex);
	}

	public PolygonShape(Vector v1, Vector v2, Vector v3, Vector n1, Vector n2, Vector n3, TextureInfo tex) {
		this(v1, v2, v3, new Vector[] { n1, n2, n3 }, tex);
	}

	private PolygonShape(Vector v1, Vector v2, Vector v3, Vector[] n, TextureInfo tex){
		super(3);
		this.vertex_local = new MutVector[3];
		this.vertex_local[0] = new MutVector().set(v1);
		this.vertex_local[1] = new MutVector().set(v2);
		this.vertex_local[2] = new MutVector().set(v3);
		// Five floats for the only face: x, y, width and height, then a final 1.
		this.tex = new float[] { tex.getX(), tex.getY(), tex.getWidth(), tex.getHeight(), 1};
		initFaces(getFacesNum(), n);
	}

	public PolygonShape(int width, int height, TextureInfo tex) {
		// The int sizes widen to double for the constructor below.
		this(width, height, tex.getX(), tex.getY(), tex.getWidth(), tex.getHeight());
	}

	public PolygonShape(double width, double height, float texX, float texY, float texW, float texH) {
		super(3);
		this.vertex_local = new MutVector[3];
		this.vertex_local[0] = new MutVector().set(0, 0, 0);
		this.vertex_local[1] = new MutVector().set(0, -height, 0);
		// The third corner sits at half the height, so width 10 and height 4 give corners (0,0),
		// (0,-4) and (10,-2): a triangle pointing along +x.
		this.vertex_local[2] = new MutVector().set(width, -height/2, 0);
		this.tex = new float[] { texX, texY, texW, texH, 1};
		initFaces();
	}

	@Override
	protected int getPointNum() {
		return 3;
	}

	@Override
	public int getFacesNum() {
		return 1;
	}

	@Override
	protected int[] getFaces() {
		return FACES;
	}

	@Override
	protected int getVertexNum() {
		return 3;
	}

	@Override
	protected int[] getVertexMap() {
		return VERTEX_MAP;
	}

	@Override
	protected float[] getTexCoords() {
		return tex;
	}

}
