/*
 * Builds an eight-corner box whose six sides are quads split into twelve triangles, with texture
 * sizes scaled to edge lengths. VERTEX_MAP holds four point indices per side, FACES picks three of
 * those 24 slots per triangle, and tex stores five floats per triangle. init must run before
 * initDefaultTex, because initDefaultTex measures edges from vertex_local.
 */
package net.talbenix.glui.model.model;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.model.Shape;
import net.talbenix.glui.model.TextureInfo;

public class InsideBoxShape extends Shape{

	private static final long serialVersionUID = -1890337205051175548L;

	private static final int VERTEX_NUM = 8;

	private static final int VERTEX_MAP[];
	private static final int VERTEX_MAP_NUM;
	static {
		// Slots 3 and 8 keep the default 0. With the corner order of the size constructor, the
		// sides are points 1,2,3,0 (y=+h/2), 4,5,6,7 (y=-h/2), 0,4,5,1 (z=-d/2), 2,6,7,3 (z=+d/2),
		// 3,7,4,0 (x=-w/2) and 1,5,6,2 (x=+w/2).
		VERTEX_MAP = new int[6 * 4];
		VERTEX_MAP[0 +  0] = 1; VERTEX_MAP[0 +  1] = 2; VERTEX_MAP[0 +  2] = 3;
		VERTEX_MAP[4 +  0] = 4; VERTEX_MAP[4 +  1] = 5; VERTEX_MAP[4 +  2] = 6; VERTEX_MAP[4 + 3] = 7;
		VERTEX_MAP[8 +  1] = 4; VERTEX_MAP[8 +  2] = 5; VERTEX_MAP[8 +  3] = 1;
		VERTEX_MAP[12+  0] = 2; VERTEX_MAP[12+  1] = 6; VERTEX_MAP[12+  2] = 7; VERTEX_MAP[12+ 3] = 3;
		VERTEX_MAP[16+  0] = 3; VERTEX_MAP[16+  1] = 7; VERTEX_MAP[16+  2] = 4;
		VERTEX_MAP[20+  0] = 1; VERTEX_MAP[20+  1] = 5; VERTEX_MAP[20+  2] = 6; VERTEX_MAP[20+ 3] = 2;

		VERTEX_MAP_NUM = VERTEX_MAP.length;
	}

	private static final int FACES[];
	static {
		// Triangle pairs take the sides at slots 0, 4, 8, 20, 12 and 16 in that order, so setTex
		// face numbers do not follow VERTEX_MAP order.
		FACES = new int[3 * 2 * 6];
		FACES[ 0+0] = 2;  FACES[ 0+1] = 1;  FACES[ 0+2] = 0;
		FACES[ 3+0] = 0;  FACES[ 3+1] = 3;  FACES[ 3+2] = 2;
		FACES[ 6+0] = 6;  FACES[ 6+1] = 7;  FACES[ 6+2] = 4;
		FACES[ 9+0] = 4;  FACES[ 9+1] = 5;  FACES[ 9+2] = 6;
		FACES[12+0] = 10; FACES[12+1] = 9;  FACES[12+2] = 8;
		FACES[15+0] = 8;  FACES[15+1] = 11; FACES[15+2] = 10;
		FACES[18+0] = 22; FACES[18+1] = 21; FACES[18+2] = 20;
		FACES[21+0] = 20; FACES[21+1] = 23; FACES[21+2] = 22;
		FACES[24+0] = 14; FACES[24+1] = 13; FACES[24+2] = 12;
		FACES[27+0] = 12; FACES[27+1] = 15; FACES[27+2] = 14;
		FACES[30+0] = 18; FACES[30+1] = 17; FACES[30+2] = 16;
		FACES[33+0] = 16; FACES[33+1] = 19; FACES[33+2] = 18;

		// Assigned before its declaration, which Java allows for a simple assignment; it must come
		// after FACES is filled, and its value is 12.
		FACES_NUM = FACES.length / 3;
	}
	private static final int FACES_NUM;

	private float[] tex;

	public InsideBoxShape(float[] vertex, TextureInfo texture){
		super(VERTEX_NUM);
		init(vertex);
		initDefaultTex(texture);
		initFaces();
	}

	public InsideBoxShape(float width, float height, float depth, TextureInfo texture) {
		// The corners are centred on the origin. The first four lie on y=+height/2 and the last
		// four on y=-height/2, in the same x,z order, which VERTEX_MAP relies on.
		this(new float[] {
				-width/2,  height/2,  -depth/2,
				 width/2,  height/2,  -depth/2,
				 width/2,  height/2,   depth/2,
				-width/2,  height/2,   depth/2,
				-width/2, -height/2,  -depth/2,
				 width/2, -height/2,  -depth/2,
				 width/2, -height/2,   depth/2,
				-width/2, -height/2,   depth/2
		}, texture);
	}

	/**
	 * Moves only the atlas origin; the scaled width and height from initDefaultTex stay. face
	 * ranges 0..11. dataIndex -1 forces a rewrite.
	 */
	public void setTex(int face, TextureInfo texture){
		tex[face * 5 + 0] = texture.getX();
		tex[face * 5 + 1] = texture.getY();
		dataIndex = -1;
	}

	public void setTex(TextureInfo texture){
		for (int i = 0;i < FACES_NUM;i++) {
			setTex(i, texture);
		}
	}

	private void init(float[] v){
		vertex_local = new MutVector[8];
		for (int i = 0;i < 8;i++) {
			vertex_local[i] = new MutVector().set(v[i * 3], v[i * 3 + 1], v[i * 3 + 2]);
		}
	}

	private void initDefaultTex(TextureInfo texture){
		tex = new float[FACES_NUM * 5];
		MutVector buf = new MutVector();
		for (int i = 0;i < FACES_NUM;i++) {
			// An edge's getSize is divided by 2 and then by 16, and rounded to a tile count: 64
			// gives 2, while anything below 16 gives 0, a zero-sized rectangle.
			int h = (int) Math.round(buf.set(vertex_local[VERTEX_MAP[FACES[i * 3]]],
					vertex_local[VERTEX_MAP[FACES[i * 3 + 1]]]).getSize() / 2 / 16);
			int w = (int) Math.round(buf.set(vertex_local[VERTEX_MAP[FACES[i * 3 + 1]]],
					vertex_local[VERTEX_MAP[FACES[i * 3 + 2]]]).getSize() / 2 / 16);

			tex[i * 5 + 0] = texture.getX();
			tex[i * 5 + 1] = texture.getY();

			tex[i * 5 + 2] = w * texture.getWidth();
			tex[i * 5 + 3] = h * texture.getHeight();

			// 1 for the first triangle of each side, 0 for the second.
			tex[i * 5 + 4] = (i + 1) % 2;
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

	@Override
	public float[] getTexCoords() {
		return tex;
	}

}
