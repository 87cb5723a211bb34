/*
 * Wraps one GL texture and one sampler object tied to a unit number from 0 to 7. setTexture
 * uploads an image as RGBA bytes and sets the sampler's filtering, while bind and unbind attach or
 * release both on that unit around each draw pass.
 */
package net.talbenix.glui.display_lwjgl;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL33;

class Texture {

	private static final int[] UNIT_IDS = new int[]{
			GL13.GL_TEXTURE0, GL13.GL_TEXTURE1, GL13.GL_TEXTURE2, GL13.GL_TEXTURE3,
			GL13.GL_TEXTURE4, GL13.GL_TEXTURE5, GL13.GL_TEXTURE6, GL13.GL_TEXTURE7};


	private final int num;
	private final int unitId;
	private final int textureId;
	private final int samplerId;


	public Texture(int num) {
		this.num = num;
		// A num outside 0 to 7 throws ArrayIndexOutOfBoundsException here.
		unitId = UNIT_IDS[num];
		textureId = GL11.glGenTextures();
		samplerId = GL33.glGenSamplers();
	}


	public void setTexture(BufferedImage image, boolean antialias) {

		ByteBuffer img = GLDataUtil.imageToByte(image);

		GL13.glActiveTexture(unitId);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureId);

		// Only level 0 is uploaded, with no mipmaps, which is why the filters below use plain
		// LINEAR or NEAREST.
		GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA,
				image.getWidth(), image.getHeight(),
				0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, img);

		if (antialias) {
			// Filtering is set on the sampler, which overrides the texture's own parameters while
			// bind has it attached.
			GL33.glSamplerParameteri(samplerId, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
			GL33.glSamplerParameteri(samplerId, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
		} else {
			GL33.glSamplerParameteri(samplerId, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
			GL33.glSamplerParameteri(samplerId, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
		}

		GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
	}


	public void bind() {
		GL13.glActiveTexture(unitId);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, textureId);
		// Sampler binding takes a plain unit index, so num is passed here rather than unitId.
		GL33.glBindSampler(num, samplerId);
	}



	public void unbind() {
		GL13.glActiveTexture(unitId);
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
		GL33.glBindSampler(num, 0);
	}

	public void delete() {
		GL33.glDeleteSamplers(samplerId);
		GL11.glDeleteTextures(textureId);
	}


}
