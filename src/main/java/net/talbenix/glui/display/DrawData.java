/*
 * Collects one frame of model geometry in plain Java arrays. Vertices are appended with addVertex,
 * then addTriangle writes the normal, texture and colour data at each of the triangle's vertex
 * slots and appends its three indices. setVertexFirst marks where a model's vertices begin, so
 * triangles can use indices local to that model. reset rewinds the counts for the next frame
 * without clearing the arrays, and the set*ToBuffer methods copy only the filled start of each
 * array into NIO buffers.
 */
package net.talbenix.glui.display;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import net.talbenix.glui.amount.Vector;

/**
 * 1frame分のモデルの描写
 */
public class DrawData{
	/**
	 * Number of times reset has run.
	 */
	private int cnt = 0;
	
	/**
	 * Per-vertex attributes sized from the constructor's size: 3 floats per vertex for position
	 * and normal, 1 texture number, 4 for the texture area, 2 for UV and 4 for RGBA colour.
	 */
	private float[] vertex, normal, tex;
	private float[] textureArea, textureUv;
	private float[] color;
	/**
	 * Holds size entries, so at most size/3 triangles fit.
	 */
	private int[] index;
	/**
	 * vertexNum counts vertices, not floats; indexNum counts indices, three per triangle.
	 */
	private int vertexNum, indexNum;
	/**
	 * Offset that addTriangle adds to its indices.
	 */
	private int firstVertex;
	
	DrawData(int size){
		vertex = new float[size * 3];
		normal = new float[size * 3];
		
		tex = new float[size];
		textureArea = new float[size * 4];
		textureUv = new float[size * 2];
		
		color = new float[size * 4];
		
		index = new int[size];
	}
	
	void reset(){
		vertexNum = 0;
		indexNum = 0;
		firstVertex = 0;
		cnt++;
	}
	
	public int getCnt(){
		return cnt;
	}
	
	/**
	 * Makes the current vertex count the base for later addTriangle indices, so call it before
	 * adding a model's vertices. Example: with 10 vertices already added, index 2 passed to
	 * addTriangle refers to vertex 12.
	 */
	public int setVertexFirst(){
		firstVertex = vertexNum;
		return firstVertex;
	}
	
	/**
	 * Attributes are written into the vertex's own slot, not appended, so a vertex shared by
	 * several triangles keeps the values of the last triangle that wrote it.
	 */
	public void addTriangle(int i1, int i2, int i3, Vector n1, Vector n2, Vector n3, int tex, float texX, float texY, float texW, float texH, boolean first, float red, float green, float blue, float alpha){
		i1 += firstVertex;
		i2 += firstVertex;
		i3 += firstVertex;
		setNormal(i1, n1);
		setNormal(i2, n2);
		setNormal(i3, n3);
		// With first=true the UVs are (0,0), (0,1), (1,1); with first=false they are (1,1), (1,0),
		// (0,0). A pair of triangles with opposite flags therefore covers the whole unit square of
		// the texture area.
		setTexture(i1, tex, texX, texY, texW, texH, first ? 0 : 1, first ? 0 : 1);
		setTexture(i2, tex, texX, texY, texW, texH, first ? 0 : 1, first ? 1 : 0);
		setTexture(i3, tex, texX, texY, texW, texH, first ? 1 : 0, first ? 1 : 0);
		setColor(i1, red, green, blue, alpha);
		setColor(i2, red, green, blue, alpha);
		setColor(i3, red, green, blue, alpha);
		
		index[indexNum] = i1;
		index[indexNum + 1] = i2;
		index[indexNum + 2] = i3;
		indexNum += 3;
	}

	private void setNormal(int base, Vector vNormal){
		normal[base * 3]     = (float) vNormal.getX();
		normal[base * 3 + 1] = (float) vNormal.getY();
		// Z is negated, as for positions in addVertex, so normals live in the same flipped space.
		normal[base * 3 + 2] = (float) -vNormal.getZ();
	}
	
	private void setTexture(int base, int tex, float texX, float texY, float texW, float texH, float u, float v){
		this.tex[base] = tex;
		textureArea[base * 4] = texX;
		textureArea[base * 4 + 1] = texY;
		textureArea[base * 4 + 2] = texW;
		textureArea[base * 4 + 3] = texH;
		textureUv[base * 2] = u;
		textureUv[base * 2 + 1] = v;
	}
	
	private void setColor(int base, float red, float green, float blue, float alpha){
		color[base * 4] = red;
		color[base * 4 + 1] = green;
		color[base * 4 + 2] = blue;
		color[base * 4 + 3] = alpha;
	}

	/**
	 * Advances the index count by three per triangle without writing; the skipped slots keep
	 * whatever the array held before.
	 */
	public void skipTriangle(int num){
		indexNum += 3*num;
	}
	
	public void addVertex(Vector vertex){
		this.vertex[vertexNum * 3]     = (float) vertex.getX();
		this.vertex[vertexNum * 3 + 1] = (float) vertex.getY();
		this.vertex[vertexNum * 3 + 2] = (float) -vertex.getZ();
		vertexNum++;
	}
	
	public void skipVertex(int num){
		vertexNum += num;
	}
	
	public int getIndexNum(){
		return indexNum;
	}
	
	/**
	 * Copies only the filled part: vertexNum*3 floats, e.g. 300 for 100 vertices.
	 */
	public void setVertexToBuffer(FloatBuffer vertexBuffer){
		vertexBuffer.put(vertex, 0, vertexNum*3);
	}

	public void setNormalToBuffer(FloatBuffer normalBuffer){
		normalBuffer.put(normal, 0, vertexNum*3);
	}
	
	public void setTexToBuffer(FloatBuffer texBuffer){
		texBuffer.put(tex, 0, vertexNum);
	}

	public void setTextureAreaToBuffer(FloatBuffer textureAreaBuffer){
		textureAreaBuffer.put(textureArea, 0, vertexNum*4);
	}

	public void setTextureUvToBuffer(FloatBuffer textureUvBuffer){
		textureUvBuffer.put(textureUv, 0, vertexNum*2);
	}
	
	public void setColorToBuffer(FloatBuffer materialBuffer){
		materialBuffer.put(color, 0, vertexNum*4);
	}

	public void setIndexToBuffer(IntBuffer indexBuffer){
		indexBuffer.put(index, 0, indexNum);
	}
}
