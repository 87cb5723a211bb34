/*
 * Builds the shader program, looks up its attribute and uniform locations once, and sets the
 * uniforms that stay fixed, such as light colour, material rates and which texture unit each
 * sampler reads. The per-frame setters are called by GLRenderer only while the program is in use,
 * because glUniform writes to the current program; setTextureUnitSize instead switches the program
 * on and off itself. The ShaderVertexBufferObject created last reads the attribute locations
 * through the getters, so those fields must be assigned before it is built.
 * enableVertexAttribArray and disableVertexAttribArray bracket each pass by binding and releasing
 * its vertex array.
 */
package net.talbenix.glui.display_lwjgl;

import java.nio.FloatBuffer;

import net.talbenix.glui.amount.Vector;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

class ShaderProgram {

	private final int program;
	private final int attribVertex;
	private final int attribNormal;
	private final int attribTextureSampler;
	private final int attribTextureArea;
	private final int attribTextureUv;
	private final int attribColor;
	private final int uniformLightPosition;
	private final int uniformLighting;
	private final int uniformCameraPos;
	private final int uniformMatModelView;
	private final int uniformMatProjection;

	private final FloatBuffer matModelBuf = BufferUtils.createFloatBuffer(16);
	private final FloatBuffer matProjectionBuf = BufferUtils.createFloatBuffer(16);

	private final ShaderVertexBufferObject vbo;



	public ShaderProgram() {
		program = ShaderUtil.initShader();
		// Made current so the constant uniforms below land in this program; it is released again
		// before the buffer object is built.
		GL20.glUseProgram(program);
		// A name the linked shader does not use gives location -1.
		attribVertex = GL20.glGetAttribLocation(program, "vertex");
		attribNormal = GL20.glGetAttribLocation(program, "normal");
		attribTextureSampler = GL20.glGetAttribLocation(program, "v_sampler");
		attribTextureArea = GL20.glGetAttribLocation(program, "v_tex_area");
		attribTextureUv = GL20.glGetAttribLocation(program, "v_tex_uv");
		attribColor = GL20.glGetAttribLocation(program, "v_color");

		uniformLightPosition = GL20.glGetUniformLocation(program, "Light.position");
		uniformLighting = GL20.glGetUniformLocation(program, "useLight");
		uniformCameraPos = GL20.glGetUniformLocation(program, "CameraPos");
		uniformMatModelView = GL20.glGetUniformLocation(program, "mat_modelview");
		uniformMatProjection = GL20.glGetUniformLocation(program, "mat_projection");



		// texture_size is set to 8192 here and not changed anywhere in this class.
		GL20.glUniform1f(GL20.glGetUniformLocation(program, "texture_size"), 8192f);

		{
			// Sampler array entry i reads texture unit i, matching the Texture numbers 0 to 2 that
			// GLRenderer binds.
			GL20.glUniform1i(GL20.glGetUniformLocation(program, "texSampler[0]"), 0);
			GL20.glUniform1i(GL20.glGetUniformLocation(program, "texSampler[1]"), 1);
			GL20.glUniform1i(GL20.glGetUniformLocation(program, "texSampler[2]"), 2);
		}

		{
			// Each unit keeps -1 until setTextureUnitSize gives it a value.
			GL20.glUniform1f(GL20.glGetUniformLocation(program, "texture_unit_size[0]"), -1f);
			GL20.glUniform1f(GL20.glGetUniformLocation(program, "texture_unit_size[1]"), -1f);
			GL20.glUniform1f(GL20.glGetUniformLocation(program, "texture_unit_size[2]"), -1f);
		}

		{
			GL20.glUniform3f(GL20.glGetUniformLocation(program, "Light.color"), 1f, 1f, 1f);
			GL20.glUniform3f(GL20.glGetUniformLocation(program, "Light.intensity"), 5f, 5f, 5f);
		}

		{
			GL20.glUniform3f(GL20.glGetUniformLocation(program, "Mtl.rateAmbient"), 0.115f, 0.115f, 0.115f);
			GL20.glUniform3f(GL20.glGetUniformLocation(program, "Mtl.rateDiffuse"), 0.105f, 0.105f, 0.105f);
			GL20.glUniform3f(GL20.glGetUniformLocation(program, "Mtl.rateSpecular"), 0.05f, 0.05f, 0.05f);
			GL20.glUniform1f(GL20.glGetUniformLocation(program, "Mtl.Shininess"), 30f);
		}

		GL20.glUseProgram(0);
		vbo = new ShaderVertexBufferObject(this);
	}



	public int getProgram() {
		return program;
	}


	public void setLightPosition(Vector pos) {
		// Z is negated for both light and camera positions, so the shader sees the opposite Z sign
		// from the Vector.
		GL20.glUniform3f(uniformLightPosition, (float)pos.getX(), (float)pos.getY(), (float)-pos.getZ());
	}

	public void setLighting(boolean lighting) {
		GL20.glUniform1i(uniformLighting, (lighting ? 1 : 0));
	}

	public void setCameraPosition(Vector pos) {
		GL20.glUniform3f(uniformCameraPos, (float)pos.getX(), (float)pos.getY(), (float)-pos.getZ());
	}

	public void setProjection(Matrix4f model, Matrix4f projection) {
		// JOML writes each matrix into its reused 16-float buffer in column-major order, which is
		// why transpose is false.
		GL20.glUniformMatrix4fv(uniformMatModelView, false, model.get(matModelBuf));
		GL20.glUniformMatrix4fv(uniformMatProjection, false, projection.get(matProjectionBuf));
	}

	public void enableVertexAttribArray() {
		// The vertex array holds the buffer bindings made in ShaderVertexBufferObject, so it must
		// be bound before the attributes are enabled and draws are issued.
		GL30.glBindVertexArray(vbo.getVArrayID());
		GL20.glEnableVertexAttribArray(attribVertex);
		GL20.glEnableVertexAttribArray(attribNormal);
		GL20.glEnableVertexAttribArray(attribTextureSampler);
		GL20.glEnableVertexAttribArray(attribTextureArea);
		GL20.glEnableVertexAttribArray(attribTextureUv);
		GL20.glEnableVertexAttribArray(attribColor);
	}

	public void disableVertexAttribArray() {
		GL20.glDisableVertexAttribArray(attribVertex);
		GL20.glDisableVertexAttribArray(attribNormal);
		GL20.glDisableVertexAttribArray(attribTextureSampler);
		GL20.glDisableVertexAttribArray(attribTextureArea);
		GL20.glDisableVertexAttribArray(attribTextureUv);
		GL20.glDisableVertexAttribArray(attribColor);
		// Unbinding the vertex array last keeps later buffer binds from altering its recorded
		// state.
		GL30.glBindVertexArray(0);
	}


	public void setBufferData(GLGameDisplay renderer) {
		vbo.setBufferData(renderer);
	}


	public void delete() {
		vbo.delete();
		GL20.glDeleteProgram(program);
	}




	/**
	 * @return attribVertex
	 */
	public int getAttribVertex() {
		return attribVertex;
	}

	/**
	 * @return attribNormal
	 */
	public int getAttribNormal() {
		return attribNormal;
	}

	/**
	 * @return attribTextureSampler
	 */
	public int getAttribTextureSampler() {
		return attribTextureSampler;
	}

	/**
	 * @return attribTextureArea
	 */
	public int getAttribTextureArea() {
		return attribTextureArea;
	}

	/**
	 * @return attribTextureUv
	 */
	public int getAttribTextureUv() {
		return attribTextureUv;
	}

	/**
	 * @return attribColor
	 */
	public int getAttribColor() {
		return attribColor;
	}

	public void setTextureUnitSize(int sampler, int size) {
		GL20.glUseProgram(program);
		// The location is looked up by index, so sampler 1 sets texture_unit_size[1]; the int size
		// is sent as a float.
		GL20.glUniform1f(GL20.glGetUniformLocation(program, String.format("texture_unit_size[%d]", sampler)), size);
		GL20.glUseProgram(0);
	}


}
