/*
 * Owns one vertex array and seven GL buffers: six per-vertex attribute streams and one index
 * buffer. The constructor records inside the vertex array which buffer feeds each shader attribute
 * and how many floats it has. setBufferData later refills every buffer from GLGameDisplay before
 * each draw. It expects the vertex array to be bound already by
 * ShaderProgram.enableVertexAttribArray, so that the index buffer binding is stored in it.
 */
package net.talbenix.glui.display_lwjgl;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

class ShaderVertexBufferObject {

	private final int vertexArrayID;
	private final int vertexBufferID;
	private final int normalBufferID;
	private final int texBufferID;
	private final int textureAreaBufferID;
	private final int textureUvBufferID;
	private final int colorBufferID;
	private final int indexBufferID;

	public ShaderVertexBufferObject(ShaderProgram program) {
		vertexArrayID = GL30.glGenVertexArrays();
		GL30.glBindVertexArray(vertexArrayID);

		// Component counts are position 3, normal 3, sampler 1, texture area 4, UV 2 and colour 4,
		// all floats.
		vertexBufferID = GL15.glGenBuffers();
		// glVertexAttribPointer captures whichever array buffer is bound when it is called, so
		// each bind must come right before its pointer call; stride 0 means tightly packed values.
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vertexBufferID);
		GL20.glVertexAttribPointer(program.getAttribVertex(),
				3, GL11.GL_FLOAT, false, 0, 0L);

		normalBufferID = GL15.glGenBuffers();
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, normalBufferID);
		GL20.glVertexAttribPointer(program.getAttribNormal(),
				3, GL11.GL_FLOAT, false, 0, 0L);

		texBufferID = GL15.glGenBuffers();
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, texBufferID);
		GL20.glVertexAttribPointer(program.getAttribTextureSampler(),
				1, GL11.GL_FLOAT, false, 0, 0L);

		textureAreaBufferID = GL15.glGenBuffers();
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, textureAreaBufferID);
		GL20.glVertexAttribPointer(program.getAttribTextureArea(),
				4, GL11.GL_FLOAT, false, 0, 0L);

		textureUvBufferID = GL15.glGenBuffers();
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, textureUvBufferID);
		GL20.glVertexAttribPointer(program.getAttribTextureUv(),
				2, GL11.GL_FLOAT, false, 0, 0L);

		colorBufferID = GL15.glGenBuffers();
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, colorBufferID);
		GL20.glVertexAttribPointer(program.getAttribColor(),
				4, GL11.GL_FLOAT, false, 0, 0L);

		indexBufferID = GL15.glGenBuffers();
		GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, indexBufferID);

		// The element binding is cleared while the vertex array is still bound, so the vertex
		// array holds no index buffer until setBufferData binds it again.
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
		GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, 0);
		GL30.glBindVertexArray(0);
	}

	public int getVArrayID() {
		return vertexArrayID;
	}

	public void delete() {
		GL15.glDeleteBuffers(vertexBufferID);
		GL15.glDeleteBuffers(normalBufferID);
		GL15.glDeleteBuffers(texBufferID);
		GL15.glDeleteBuffers(textureAreaBufferID);
		GL15.glDeleteBuffers(textureUvBufferID);
		GL15.glDeleteBuffers(colorBufferID);
		GL15.glDeleteBuffers(indexBufferID);
		GL30.glDeleteVertexArrays(vertexArrayID);
	}

	public void setBufferData(GLGameDisplay renderer) {
		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vertexBufferID);
		// glBufferData reallocates each buffer to the size of the data given on every call, so
		// sizes may differ from one draw to the next.
		GL15.glBufferData(GL15.GL_ARRAY_BUFFER, renderer.getVertexBuffer(), GL15.GL_DYNAMIC_DRAW);

		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, normalBufferID);
		GL15.glBufferData(GL15.GL_ARRAY_BUFFER, renderer.getNormalBuffer(), GL15.GL_DYNAMIC_DRAW);

		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, texBufferID);
		GL15.glBufferData(GL15.GL_ARRAY_BUFFER, renderer.getTexBuffer(), GL15.GL_DYNAMIC_DRAW);

		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, textureAreaBufferID);
		GL15.glBufferData(GL15.GL_ARRAY_BUFFER, renderer.getTextureAreaBuffer(), GL15.GL_DYNAMIC_DRAW);

		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, textureUvBufferID);
		GL15.glBufferData(GL15.GL_ARRAY_BUFFER, renderer.getTextureUvBuffer(), GL15.GL_DYNAMIC_DRAW);

		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, colorBufferID);
		GL15.glBufferData(GL15.GL_ARRAY_BUFFER, renderer.getColorBuffer(), GL15.GL_DYNAMIC_DRAW);

		GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
		// The index buffer is bound last and left bound, so GLRenderer's glDrawElements reads from
		// it.
		GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, indexBufferID);
		GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, renderer.getIndexBuffer(), GL15.GL_DYNAMIC_DRAW);
	}

}
