/*
 * Holds one NIO buffer per DrawData array. The buffers are made by factories the caller supplies,
 * so the kind of buffer is chosen outside this class. putDrawData copies a DrawData's filled data
 * into them, and the getters hand the buffers on for drawing.
 */
package net.talbenix.glui.display;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.function.Function;

/**
 * DrawData の実データを表す。
 */
public final class VertexBufferObject{
	private final FloatBuffer vertexBuffer, normalBuffer;
	private final FloatBuffer texBuffer, textureAreaBuffer, textureUvBuffer;
	private final FloatBuffer colorBuffer;
	private final IntBuffer indexBuffer;
	
	/**
	 * Capacities follow DrawData's layout with the same size factor (3 floats per vertex for
	 * position, 1 for the texture number, and so on), so a DrawData built with the same size fits.
	 */
	public VertexBufferObject(int indexSize, Function<Integer, FloatBuffer> fbFactory, Function<Integer, IntBuffer> ibFactory){
		vertexBuffer = fbFactory.apply(indexSize*3);
		normalBuffer = fbFactory.apply(indexSize*3);
		
		texBuffer = fbFactory.apply(indexSize);
		textureAreaBuffer = fbFactory.apply(indexSize*4);
		textureUvBuffer = fbFactory.apply(indexSize*2);
		
		colorBuffer = fbFactory.apply(indexSize*4);
		
		indexBuffer = ibFactory.apply(indexSize);
	}
	
	public FloatBuffer getVertexBuffer(){
		return vertexBuffer;
	}

	public FloatBuffer getNormalBuffer(){
		return normalBuffer;
	}

	public FloatBuffer getTexBuffer(){
		return texBuffer;
	}

	public FloatBuffer getTextureAreaBuffer(){
		return textureAreaBuffer;
	}

	public FloatBuffer getTextureUvBuffer(){
		return textureUvBuffer;
	}

	public FloatBuffer getColorBuffer(){
		return colorBuffer;
	}

	public IntBuffer getIndexBuffer(){
		return indexBuffer;
	}
	
	/**
	 * Each buffer is cleared, filled and flipped, leaving position 0 and the limit at the count
	 * written, e.g. 300 floats for 100 vertices. A fill larger than the capacity makes put throw
	 * BufferOverflowException.
	 */
	public void putDrawData(DrawData drawData){
		getVertexBuffer().clear();
		drawData.setVertexToBuffer(getVertexBuffer());
		getVertexBuffer().flip();
		
		getNormalBuffer().clear();
		drawData.setNormalToBuffer(getNormalBuffer());
		getNormalBuffer().flip();
		
		getTexBuffer().clear();
		drawData.setTexToBuffer(getTexBuffer());
		getTexBuffer().flip();
		
		getTextureAreaBuffer().clear();
		drawData.setTextureAreaToBuffer(getTextureAreaBuffer());
		getTextureAreaBuffer().flip();
		
		getTextureUvBuffer().clear();
		drawData.setTextureUvToBuffer(getTextureUvBuffer());
		getTextureUvBuffer().flip();
		
		getColorBuffer().clear();
		drawData.setColorToBuffer(getColorBuffer());
		getColorBuffer().flip();
		
		getIndexBuffer().clear();
		drawData.setIndexToBuffer(getIndexBuffer());
		getIndexBuffer().flip();
	}
}
