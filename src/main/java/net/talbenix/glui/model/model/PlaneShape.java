/*
 * Builds a flat quad from four points split into two triangles. The points are either given
 * explicitly, optionally with per-corner normals, or form a width by height rectangle hanging down
 * from the origin. Both triangles share one texture rectangle and differ only in the fifth texture
 * value.
 */
package net.talbenix.glui.model.model;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Shape;
import net.talbenix.glui.model.TextureInfo;

public class PlaneShape extends Shape {
	private static final long serialVersionUID = 2976608141575956216L;
	private static final int VERTEX_MAP[] = new int[4];
	static {
		// Identity map; slot 0 keeps the default 0.
		VERTEX_MAP[1] = 1; VERTEX_MAP[2] = 2; VERTEX_MAP[3] = 3;
	}
	private static final int FACES[] = new int[3 * 2];
	static {
		// Unset slots stay 0, giving triangles 0,1,2 and 2,3,0.
		FACES[1] = 1; FACES[2] = 2; FACES[3] = 2; FACES[4] = 3;
	}
	private final float tex[];

	public PlaneShape(double width, float height, TextureInfo tex) {
		this(width, height, tex.getX(), tex.getY(), tex.getWidth(), tex.getHeight());
	}

	public PlaneShape(double width, double height, float texX, float texY, float texW, float texH) {
		// The corners run (0,0), (0,-height), (width,-height), (width,0), so the plane extends
		// right and down from its origin.
		this(new MutVector().set(0, 0, 0), new MutVector().set(0, -height, 0),
				new MutVector().set(width, -height, 0), new MutVector().set(width, 0, 0),
				texX, texY, texW, texH);
	}

	private PlaneShape(MutVector v1, MutVector v2, MutVector v3, MutVector v4, float texX, float texY, float texW, float texH){
		super(4);
		this.vertex_local = new MutVector[] { v1, v2, v3, v4 };
		this.tex = getTex(texX, texY, texW, texH);
		initFaces();
	}

	public PlaneShape(Vector v1, Vector v2, Vector v3, Vector v4, TextureInfo tex){
		// When no normals are given, an empty array is passed; the other constructor passes four
		// normals in corner order.
		this(v1, v2, v3, v4, new Vector[] {}, tex);
	}

	public PlaneShape(Vector v1, Vector v2, Vector v3, Vector v4, Vector n1, Vector n2, Vector n3, Vector n4, TextureInfo tex){
		this(v1, v2, v3, v4, new Vector[] { n1, n2, n3, n4 }, tex);
	}

	private PlaneShape(Vector v1, Vector v2, Vector v3, Vector v4, Vector[] normals, TextureInfo tex){
		super(4);
		this.vertex_local = new MutVector[4];
		this.vertex_local[0] = new MutVector().set(v1);
		this.vertex_local[1] = new MutVector().set(v2);
		this.vertex_local[2] = new MutVector().set(v3);
		this.vertex_local[3] = new MutVector().set(v4);
		this.tex = getTex(tex.getX(), tex.getY(), tex.getWidth(), tex.getHeight());
		initFaces(getFacesNum(), normals);
	}

	private static float[] getTex(float texX, float texY, float texW, float texH) {
		// Five floats per triangle: x, y, width and height, then 1 for the first triangle and 0
		// for the second.
		return new float[] { texX, texY, texW, texH, 1, texX, texY, texW, texH, 0 };
	}

	@Override
	protected int getPointNum() {
		return 4;
	}

	@Override
	public int getFacesNum() {
		return 2;
	}

	@Override
	protected int[] getFaces() {
		return FACES;
	}

	@Override
	protected int getVertexNum() {
		return 4;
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
