/*
 * Builds a regular icosahedron mesh whose twelve corners are the golden-ratio points below, each
 * rescaled by the size passed to the constructor. The mesh is described to Shape through tables:
 * VERTEX_MAP lists 60 point indices, three per triangle for 20 triangles, FACES picks vertex-map
 * slots for each triangle, and tex holds five floats per triangle. The constructor fills the
 * points first, then calls initFaces and initTex. Every face shares one texture rectangle, and the
 * shape is marked not opaque.
 */
package net.talbenix.glui.model.model;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Shape;
import net.talbenix.glui.model.TextureInfo;

public class IcosahedronShape extends Shape {
	private static final long serialVersionUID = -8179564965509142644L;

	/**
	 * Golden ratio, about 1.618; with it the points (0,±T,±1), (±1,0,±T) and (±T,±1,0) are the
	 * corners of a regular icosahedron.
	 */
	private static final double T = (1 + Math.sqrt(5)) / 2;
	private static final Vector POINTS[] = new Vector[] {
		new MutVector().set( 0, T, -1),
		new MutVector().set( 0, T,  1),
		new MutVector().set( 0,-T,  1),
		new MutVector().set( 0,-T, -1),
		new MutVector().set(-1, 0,  T),
		new MutVector().set( 1, 0,  T),
		new MutVector().set( 1, 0, -T),
		new MutVector().set(-1, 0, -T),
		new MutVector().set( T,-1,  0),
		new MutVector().set( T, 1,  0),
		new MutVector().set(-T, 1,  0),
		new MutVector().set(-T,-1,  0),
	};
	/**
	 * Three point indices per triangle; slots never assigned here (11, 12, 15, 18 and 21) keep
	 * Java's default 0 and so select POINTS[0].
	 */
	private static final int VERTEX_MAP[] = new int[60];
	static {
		VERTEX_MAP[0]   = 1; VERTEX_MAP[1]   = 9;  VERTEX_MAP[2]   = 5;
		VERTEX_MAP[3]   = 1; VERTEX_MAP[4]   = 5;  VERTEX_MAP[5]   = 4;
		VERTEX_MAP[6]   = 1; VERTEX_MAP[7]   = 4;  VERTEX_MAP[8]   = 10;
		VERTEX_MAP[9]   = 1; VERTEX_MAP[10]  = 10; VERTEX_MAP[13]  = 9;
		VERTEX_MAP[14]  = 1; VERTEX_MAP[16]  = 10; VERTEX_MAP[17]  = 7;
		VERTEX_MAP[19]  = 7; VERTEX_MAP[20]  = 6;  VERTEX_MAP[22]  = 6;
		VERTEX_MAP[23]  = 9; VERTEX_MAP[24]  = 6;  VERTEX_MAP[25]  = 8;
		VERTEX_MAP[26]  = 9; VERTEX_MAP[27]  = 5;  VERTEX_MAP[28]  = 9;
		VERTEX_MAP[29]  = 8; VERTEX_MAP[30]  = 4;  VERTEX_MAP[31]  = 11;
		VERTEX_MAP[32]  = 10;VERTEX_MAP[33]  = 7;  VERTEX_MAP[34]  = 10;
		VERTEX_MAP[35]  = 11;VERTEX_MAP[36]  = 3;  VERTEX_MAP[37]  = 6;
		VERTEX_MAP[38]  = 7; VERTEX_MAP[39]  = 3;  VERTEX_MAP[40]  = 8;
		VERTEX_MAP[41]  = 6; VERTEX_MAP[42]  = 3;  VERTEX_MAP[43]  = 2;
		VERTEX_MAP[44]  = 8; VERTEX_MAP[45]  = 2;  VERTEX_MAP[46]  = 5;
		VERTEX_MAP[47]  = 8; VERTEX_MAP[48]  = 2;  VERTEX_MAP[49]  = 4;
		VERTEX_MAP[50]  = 5; VERTEX_MAP[51]  = 2;  VERTEX_MAP[52]  = 11;
		VERTEX_MAP[53]  = 4; VERTEX_MAP[54]  = 3;  VERTEX_MAP[55]  = 11;
		VERTEX_MAP[56]  = 2; VERTEX_MAP[57]  = 3;  VERTEX_MAP[58]  = 7;
		VERTEX_MAP[59]  = 11;
	}
	/**
	 * Identity table: triangle i uses vertex-map slots 3i, 3i+1 and 3i+2, so the order of
	 * VERTEX_MAP alone decides each triangle's corners.
	 */
	private static final int FACES[] = new int[60];
	static {
		for (int i = 0; i < 20; i++) {
			FACES[i*3  ] = i*3;
			FACES[i*3+1] = i*3+1;
			FACES[i*3+2] = i*3+2;
		}
	}
	/**
	 * Sized for 120 floats, but initTex writes only the first 100, five per triangle.
	 */
	private final float tex[] = new float[60*2];

	public IcosahedronShape(double size, TextureInfo tex) {
		super(12);
		this.vertex_local = new MutVector[12];
		for (int i = 0; i < 12; i++) {
			this.vertex_local[i] = new MutVector().set(POINTS[i]).resize(size);
		}
		this.setOpaque(false);
		initFaces();
		initTex(tex);
	}

	private void initTex(TextureInfo tex) {
		for (int i = 0; i < 20; i++) {
			// Each triangle gets the whole texture rectangle (x, y, width and height), then a
			// fifth value that stays 0 for every face.
			this.tex[i*5+0] = tex.getX();
			this.tex[i*5+1] = tex.getY();

			this.tex[i*5+2] = tex.getWidth();
			this.tex[i*5+3] = tex.getHeight();

			this.tex[i*5+4] = 0;
		}
	}

	@Override
	protected int getPointNum() {
		return 12;
	}

	@Override
	public int getFacesNum() {
		return 20;
	}

	@Override
	protected int[] getFaces() {
		return FACES;
	}

	@Override
	protected float[] getTexCoords() {
		return tex;
	}

	@Override
	protected int getVertexNum() {
		return 60;
	}

	@Override
	protected int[] getVertexMap() {
		return VERTEX_MAP;
	}
}
