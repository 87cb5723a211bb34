/*
 * Draws each frame through one shader program and three texture units, pulling geometry from a
 * GLGameDisplay. The constructor calls GL.createCapabilities before any other GL call, so it needs
 * a current GL context on the calling thread. render clears the screen, draws a depth-tested 3D
 * pass and then a 2D pass without depth testing, and each pass draws opaque geometry before the
 * rest. sizeChanged must run before the first render, because it builds both projection matrices
 * that each pass hands to the shader. getImage reads the front buffer back as BGR bytes with rows
 * reordered top-down.
 */
package net.talbenix.glui.display_lwjgl;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;

class GLRenderer {

	private final GLGameDisplay display;
	private final Texture[] textures;
	private final ShaderProgram program;

	/**
	 * Identity model matrix for the 2D pass, so 2D vertices go straight through matProjection2d.
	 */
	private final Matrix4f matModel2d = new Matrix4f();
	private Matrix4f matProjection2d;
	private Matrix4f matProjection3d;

	/**
	 * Near and far planes, read only when sizeChanged rebuilds matProjection3d.
	 */
	private float minDistance = 0.1f;
	private float maxDistance = 5000f;



	public GLRenderer(BufferedImage texture, GLGameDisplay display) {
		
		this.display = display;
		
		GL.createCapabilities();
		initRender();
		
		// Units 0 and 2 use nearest filtering and unit 1 linear filtering, and all three start
		// from the same image.
		textures = new Texture[]{new Texture(0), new Texture(1), new Texture(2)};
		setTexture(0, texture, false);
		setTexture(1, texture, true);
		setTexture(2, texture, false);
		
		program = new ShaderProgram();
	}

	private void initRender() {
		GL11.glEnable(GL13.GL_MULTISAMPLE);

		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		GL11.glEnable(GL11.GL_CULL_FACE);

		GL11.glClearColor(0.3f, 0.3f, 0.5f, 0);
	}



	public void setTexture(int num, BufferedImage texture, boolean antialias) {
		if (texture == null) {
			texture = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		}
		// Oversized images are shrunk keeping their aspect ratio: with a 4096 limit an 8192x2048
		// image gets scale 0.5 and becomes 4096x1024. The min and max clamps keep rounding from
		// passing the limit or reaching 0.
		int maxSize = GL11.glGetInteger(GL11.GL_MAX_TEXTURE_SIZE);
		if (texture.getWidth() > maxSize || texture.getHeight() > maxSize) {
			System.err.println("GL_MAX_TEXTURE_SIZE = " + maxSize + " < " + Math.max(texture.getWidth(), texture.getHeight()));
			double scale = Math.min((double) maxSize / texture.getWidth(), (double) maxSize / texture.getHeight());
			int scaledWidth = Math.max(1, Math.min(maxSize, (int) Math.round(texture.getWidth() * scale)));
			int scaledHeight = Math.max(1, Math.min(maxSize, (int) Math.round(texture.getHeight() * scale)));
			Image scaled = texture.getScaledInstance(scaledWidth, scaledHeight, Image.SCALE_SMOOTH);
			texture = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = texture.createGraphics();
			g.drawImage(scaled, 0, 0, null);
		}
		textures[num].setTexture(texture, antialias);
	}


	public void render() {
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);

		GL11.glEnable(GL11.GL_DEPTH_TEST);
		// The 2D pass runs with depth testing off, so it is drawn over the 3D scene whatever
		// depths the 3D pass left.
		display(true);
		GL11.glDisable(GL11.GL_DEPTH_TEST);
		display(false);
	}

	private void display(boolean mode3d) {

		GL20.glUseProgram(program.getProgram());

		for (Texture texture : textures) {
			texture.bind();
		}
		program.enableVertexAttribArray();
		if (mode3d) {
			program.setLightPosition(display.getLightPos());
			program.setCameraPosition(display.getCameraPos());
			program.setProjection(display.getModelView(), matProjection3d);
		} else {
			program.setProjection(matModel2d, matProjection2d);
		}
		program.setLighting(mode3d);
		// Opaque triangles go first so the blended ones mix with what is already in the colour
		// buffer.
		drawElements(mode3d, true);
		drawElements(mode3d, false);

		program.disableVertexAttribArray();
		for (Texture texture : textures) {
			texture.unbind();
		}
		GL20.glUseProgram(0);
	}

	private void drawElements(boolean mode3d, boolean opaque) {
		display.setDrawData(mode3d, opaque);
		program.setBufferData(display);
		// Offset 0 reads indices from the start of the element buffer that setBufferData has just
		// bound into the vertex array.
		GL11.glDrawElements(GL11.GL_TRIANGLES, display.getIndexNum(), GL11.GL_UNSIGNED_INT, 0L);
		GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, 0);
	}


	public void sizeChanged(int width, int height) {
		GL11.glViewport(0, 0, width, height);
		// Field of view is 1.16 radians; values from setDrawDistance take effect only when this
		// line runs again.
		matProjection3d = new Matrix4f().perspective(1.16f, (float)width/height, minDistance, maxDistance);
		// Maps pixel offsets from the viewport centre to clip space: with width 800, x = 400 gives
		// 2/800 * 400 = 1, the right edge.
		matProjection2d = new Matrix4f(
				2f / width, 0, 0, 0, 
				0, 2f / height, 0, 0, 
				0, 0, 1, 0, 
				0, 0, 0, 1);
	}
	
	/** RGBA packed from high to low byte, as Shape.setColor. */
	public void setClearColor(int rgba) {
		// For example 0xFF000080 gives red 1, green 0, blue 0 and alpha 128/255, about 0.5.
		GL11.glClearColor((rgba >> 24 & 0xff) / 255f, (rgba >> 16 & 0xff) / 255f, (rgba >> 8 & 0xff) / 255f, (rgba & 0xff) / 255f);
	}

	public void setDrawDistance(float minDistance, float maxDistance) {
		this.minDistance = minDistance;
		this.maxDistance = maxDistance;
	}


	public void delete() {
		program.delete();
		for (Texture texture : textures) {
			texture.delete();
		}
	}

	public void setTextureUnitSize(int sampler, int size) {
		program.setTextureUnitSize(sampler, size);
	}


	byte[] getImage(int width, int height) {
		ByteBuffer buf = BufferUtils.createByteBuffer(width * height * 3);
		GL11.glReadBuffer(GL11.GL_FRONT);
		// Pack alignment 1 stops GL padding rows to 4 bytes; a width of 3 gives 9-byte rows, which
		// the index arithmetic below assumes.
		GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 1);
		GL11.glReadPixels(0, 0, width, height, GL12.GL_BGR, GL11.GL_UNSIGNED_BYTE, buf);
		byte[] array = new byte[width * height * 3];
		buf.get(array);
		// GL returns rows bottom-up, so flip them vertically
		byte[] rev = new byte[width * height * 3];
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// Row y of the result takes source row height - y - 1; with height 4, output row 0
				// comes from source row 3.
				rev[(y * width + x) * 3] = array[((height - y - 1) * width + x) * 3];
				rev[(y * width + x) * 3 + 1] = array[((height - y - 1) * width + x) * 3 + 1];
				rev[(y * width + x) * 3 + 2] = array[((height - y - 1) * width + x) * 3 + 2];
			}
		}
		return rev;
	}
	

}
