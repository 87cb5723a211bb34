/*
 * Builds a six-sided solid from eight corner points and uses it for rendering and touch tests.
 * VERTEX_MAP lets each side reuse four of the eight corners, which gives 24 render vertices. FACES
 * then splits each side into two triangles that index those 24 vertices. The constructor fills the
 * corners, derives per-triangle texture data from them and builds the faces. It then marks the box
 * as right-angled when every pair of face normals is near parallel or near perpendicular. Only
 * when both boxes are right-angled does the touch test go to BoxShapeTouchTester; every other case
 * uses the inherited test.
 */
package net.talbenix.glui.model.model;

import java.util.Collection;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Face;
import net.talbenix.glui.model.Shape;
import net.talbenix.glui.model.TextureInfo;
import net.talbenix.glui.model.utils.TouchInfo;

public class BoxShape extends Shape{
	private static final long serialVersionUID = -1890337205051175548L;

	private static final int VERTEX_NUM = 8;

	/**
	 * Each row of four lists the corners of one side. With the size constructor, row 0 is the top
	 * (y = +height/2) and row 1 is the bottom.
	 */
	private static final int[] VERTEX_MAP = new int[]{
			1, 2, 3, 0,
			4, 5, 6, 7,
			0, 4, 5, 1,
			2, 6, 7, 3,
			3, 7, 4, 0,
			1, 5, 6, 2
	};

	private static final int VERTEX_MAP_NUM = VERTEX_MAP.length;

	/**
	 * Indexes into the 24 mapped vertices, two triangles per side. The side starting at mapped
	 * vertex 20 is listed fourth, so triangle 2k is not always on row k of VERTEX_MAP.
	 */
	private static final int[] FACES = new int[]{
			0, 1, 2,
			2, 3, 0,
			4, 7, 6,
			6, 5, 4,
			8, 9, 10,
			10, 11, 8,
			20, 21, 22,
			22, 23, 20,
			12, 13, 14,
			14, 15, 12,
			16, 17, 18,
			18, 19, 16
	};

	private static final int FACES_NUM = FACES.length / 3;

	/**
	 * Holds five floats per triangle: texture x, texture y, scaled width, scaled height, and a
	 * flag that is 1 for the first triangle of each side and 0 for the second.
	 */
	private float[] tex;

	/**
	 * Because the field is transient, a deserialized box reads false here and so falls back to the
	 * inherited touch test.
	 */
	transient private boolean isRect = false;

	/**
	 * 並行平面体の頂点を作成
	 * @param vertex 8つの頂点の座標
	 * @param texture テクスチャ
	 */
	public BoxShape(float[] vertex, TextureInfo texture){
		super(VERTEX_NUM);
		// The order matters: texture sizes are measured from vertex_local, and the normal check
		// below reads the faces built by initFaces.
		init(vertex);
		initDefaultTex(texture);
		initFaces();
		onConfirmCoordinate(true);

		this.isRect = true;
		for (Face face: getFacesArray()){
			for (Face other: getFacesArray()){
				double d = Math.abs(Vector.Dot(face.getNormal(), other.getNormal()));
				// Accepting |dot| within 0.01 of 0 or 1 lets right angles and parallel sides pass,
				// including a face paired with itself.
				if ((-0.01 < d && d < 0.01) || (0.99 < d && d < 1.01)){
				}else {
					this.isRect = false;
				}
			}
		}
	}

	/**
	 * 直方体の頂点を作成
	 * @param width 横幅
	 * @param height 縦幅
	 * @param depth 奥行き
	 * @param texture テクスチャ
	 */
	public BoxShape(float width, float height, float depth, TextureInfo texture){
		// The box is centred on the origin. Corners 0-3 form the top and corner i+4 lies under
		// corner i, so corners 0 and 6 are opposite.
		this(new float[]{
				-width / 2, height / 2, -depth / 2,
				width / 2, height / 2, -depth / 2,
				width / 2, height / 2, depth / 2,
				-width / 2, height / 2, depth / 2,
				-width / 2, -height / 2, -depth / 2,
				width / 2, -height / 2, -depth / 2,
				width / 2, -height / 2, depth / 2,
				-width / 2, -height / 2, depth / 2,
		}, texture);
	}

	/**
	 * face is a triangle index from 0 to 11. Only the offset changes; the sizes and the flag set
	 * in initDefaultTex stay. dataIndex -1 forces a rewrite.
	 */
	public void setTex(int face, TextureInfo texture){
		tex[face * 5] = texture.getX();
		tex[face * 5 + 1] = texture.getY();
		dataIndex = -1;
	}

	public void setTex(TextureInfo texture){
		for (int i = 0; i < FACES_NUM; i++){
			setTex(i, texture);
		}
	}


	/**
	 * Reads the first 24 floats as eight x, y, z triples.
	 */
	private void init(float[] vertex){
		this.vertex_local = new MutVector[8];
		for (int i = 0; i < VERTEX_NUM; i++) {
			this.vertex_local[i] = new MutVector().set(vertex[i * 3], vertex[i * 3 + 1], vertex[i * 3 + 2]);
		}
	}

	private void initDefaultTex(TextureInfo texture){
		tex = new float[FACES_NUM * 5];
		MutVector buf = new MutVector();
		for (int i = 0; i < FACES_NUM; i++){
			// h is half of the triangle's first edge and w half of its second, both rounded. For
			// example, a first edge of length 6 gives h = 3, which is then multiplied by the
			// texture height.
			int h = (int) Math.round(buf.set(vertex_local[VERTEX_MAP[FACES[i * 3]]], vertex_local[VERTEX_MAP[FACES[i * 3 + 1]]]).getSize() / 2);
			int w = (int) Math.round(buf.set(vertex_local[VERTEX_MAP[FACES[i * 3 + 1]]], vertex_local[VERTEX_MAP[FACES[i * 3 + 2]]]).getSize() / 2);
			tex[i * 5] = texture.getX();
			tex[i * 5 + 1] = texture.getY();
			tex[i * 5 + 2] = w * texture.getWidth();
			tex[i * 5 + 3] = h * texture.getHeight();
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

	@Override
	protected void onShapeTouchTest(Shape s, Collection<TouchInfo> list) {
		// The fast test needs both boxes to be right-angled.
		if (isRect && (s instanceof BoxShape)){
			if (((BoxShape) s).isRect) {
				BoxShapeTouchTester.testShape(this, (BoxShape) s, list);
			}else{
				super.onShapeTouchTest(s, list);
			}
		}else{
			super.onShapeTouchTest(s, list);
		}
	}
}
