/*
 * Describes an eight-sided prism along z for subclasses. It has a centre point and an octagon of
 * corners at each end. The caps are drawn as triangle fans around the centres, and each of the
 * eight sides is a quad split into two triangles. Texture coordinates are not set here.
 */
package net.talbenix.glui.model.model;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.model.Shape;

public abstract class CylinderShape extends Shape {
	private static final long serialVersionUID = -8178245656002577842L;

	/**
	 * Points 0 and 17 are the cap centres at z = -width and z = +width. Points 1 to 8 form the
	 * ring at -width and 9 to 16 the ring at +width, so the length is 2 * width.
	 */
	private static final int VERTEX_NUM = 18;
	private static final int FACES_NUM = 32;
	private static final int VERTEX_MAP_NUM = 50;

	/**
	 * The first 18 entries map the points unchanged for the caps. Each following group of four is
	 * one side: two bottom ring points, then the matching top ones.
	 */
	private static final int[] VERTEX_MAP = new int[]{
			0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17,
			2, 1, 9, 10,
			3, 2, 10, 11,
			4, 3, 11, 12,
			5, 4, 12, 13,
			6, 5, 13, 14,
			7, 6, 14, 15,
			8, 7, 15, 16,
			1, 8, 16, 9
	};

	/**
	 * Triangles 0-7 fan around point 0 and triangles 8-15 fan around point 17 with the opposite
	 * winding. Triangles 16-31 are the side quads, two per side.
	 */
	private static final int[] FACES = new int[]{
			1, 2, 0,
			2, 3, 0,
			3, 4, 0,
			4, 5, 0,
			5, 6, 0,
			6, 7, 0,
			7, 8, 0,
			8, 1, 0,
			16, 15, 17,
			15, 14, 17,
			14, 13, 17,
			13, 12, 17,
			12, 11, 17,
			11, 10, 17,
			10, 9, 17,
			9, 16, 17,
			18, 19, 20,
			20, 21, 18,
			22, 23, 24,
			24, 25, 22,
			26, 27, 28,
			28, 29, 26,
			30, 31, 32,
			32, 33, 30,
			34, 35, 36,
			36, 37, 34,
			38, 39, 40,
			40, 41, 38,
			42, 43, 44,
			44, 45, 42,
			46, 47, 48,
			48, 49, 46
	};

	// for 8 points
	private static final float[] SIN = new float[]{0, (float)Math.sqrt(0.5), 1, (float)Math.sqrt(0.5), 0, (float)-Math.sqrt(0.5), -1, (float)-Math.sqrt(0.5)};
	/**
	 * Entry i is the angle i * 45 degrees; for example, i = 2 puts the ring point at (0, radius).
	 */
	private static final float[] COS = new float[]{1, (float)Math.sqrt(0.5), 0, (float)-Math.sqrt(0.5), -1, (float)-Math.sqrt(0.5), 0, (float)Math.sqrt(0.5)};

	public CylinderShape(float width, float radius){
		super(VERTEX_NUM);
		init(width, radius);
		initFaces();
	}

	private void init(float width, float radius){
		this.vertex_local = new MutVector[VERTEX_NUM];
		this.vertex_local[0] = new MutVector().set(0.0, 0.0, -width);
		this.vertex_local[17] = new MutVector().set(0.0, 0.0, width);
		for (int i = 0; i < 8; i++){
			this.vertex_local[1 + i] = new MutVector().set(radius * COS[i], radius * SIN[i], -width);
			this.vertex_local[9 + i] = new MutVector().set(radius * COS[i], radius * SIN[i], width);
		}
	}


	@Override
	public int getPointNum() {
		return VERTEX_NUM;
	}

	@Override
	public int[] getFaces() {
		return FACES;
	}

	@Override
	public int getFacesNum() {
		return FACES_NUM;
	}

	@Override
	public int getVertexNum() {
		return VERTEX_MAP_NUM;
	}

	@Override
	public int[] getVertexMap() {
		return VERTEX_MAP;
	}
}
