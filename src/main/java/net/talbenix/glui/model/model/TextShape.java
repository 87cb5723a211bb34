/*
 * Builds one glyph quad, height*ASPECT wide and height tall, textured with a cell from a character
 * atlas. The constructor finds the character's row and column in CHARS and turns them into an 8 by
 * 12 texel cell starting at x=768. The color value is added to the cell's starting y. Both
 * triangles use the same cell.
 */
package net.talbenix.glui.model.model;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.model.Shape;

@SuppressWarnings("synthetic-access")
public class TextShape extends Shape{

	private static final long serialVersionUID = -8593647163231852525L;

	private static final int VERTEX_NUM = 4;
	private static final int FACES_NUM = 2;
	private static final int VERTEX_MAP_NUM = 4;

	private static final int VERTEX_MAP[];
	static {
		VERTEX_MAP = new int[4];
		VERTEX_MAP[0+1] = 1; VERTEX_MAP[0+2] = 2; VERTEX_MAP[0+3] = 3;
	}

	private static final int FACES[];
	static {
		FACES = new int[3*2*1];
		FACES[0+1] = 1;
		FACES[0+2] = 2;
		FACES[3+0] = 2;
		FACES[3+1] = 3;
	}

	/**
	 * Matches the 8 by 12 texel cell, so glyphs keep the atlas proportions.
	 */
	public static final float ASPECT = 2f/3;

	private static final String CHARS[] = new String[] {
		"0123456789 :;_!?+-.,[]  &@",
		"abcdefghijklmnopqrstuvwxyz",
		"ABCDEFGHIJKLMNOPQRSTUVWXYZ",
		"アイウエオカキクケコサシスセソタチツテトナニヌネノ　",
		"ハヒフヘホマミムメモヤユヨラリルレロワヲン\u309c\u309b、。ー",
		"あいうえおかきくけこさしすせそたちつてとなにぬねの",
		"はひふへほまみむめもやゆよらりるれろわをん"
	};

	private static final float TEX_START_X = 768;
	private static final float TEX_START_Y = 0 ;
	private static final float TEX_WIDTH   = 8;
	private static final float TEX_HEIGHT  = 12;

	private final float tex[];
	private final float texStartX = TEX_START_X;
	private final float texStartY;

	public TextShape(char c, float size) {
		this(c, size, 0);
	}

	public TextShape(char c, float height, int color) {
		super(VERTEX_NUM);
		this.texStartY = TEX_START_Y + color;
		vertex_local = new MutVector[] {
				new MutVector().set(0, 0, 0),
				new MutVector().set(0, -height, 0),
				new MutVector().set(height*ASPECT, -height, 0),
				new MutVector().set(height*ASPECT, 0, 0)
		};
		// A character that is not found falls back to row 0, column 23, which holds a space. The
		// search stops at the first match, so an ordinary space always resolves to column 10.
		int x = 23, y = 0;
		search:
		for(int i = 0; i < CHARS.length; i++)
			for(int j = 0; j < CHARS[i].length(); j++)
				if(CHARS[i].charAt(j) == c) {x = j; y = i; break search;}

		// Each cell is inset by 1% on every side: 'a' (row 1, column 0) starts at x 768.08 and y
		// color+12.12, with a size of 7.84 by 11.76.
		tex = new float[] {
				texStartX+TEX_WIDTH *(x+0.01f), texStartY+TEX_HEIGHT*(y+0.01f), TEX_WIDTH *0.98f, TEX_HEIGHT*0.98f, 1,
				texStartX+TEX_WIDTH *(x+0.01f), texStartY+TEX_HEIGHT*(y+0.01f), TEX_WIDTH *0.98f, TEX_HEIGHT*0.98f, 0
		};
		initFaces();
	}

	@Override
	protected int getPointNum() {
		return VERTEX_NUM;
	}

	@Override
	protected int[] getFaces() {
		return FACES;
	}

	@Override
	public int getFacesNum() {
		return FACES_NUM;
	}

	@Override
	protected int getVertexNum() {
		return VERTEX_MAP_NUM;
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
