/*
 * Converts between AWT images and the byte layouts that LWJGL and GLFW take, and builds GLFW
 * cursors from images.
 */
package net.talbenix.glui.display_lwjgl;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWImage;
import org.lwjgl.system.MemoryUtil;

public class GLDataUtil{
	public static ByteBuffer imageToByte(BufferedImage image){
		int width = image.getWidth();
		int height = image.getHeight();
		ByteBuffer img = BufferUtils.createByteBuffer(width * height * 4);
		
		int[] rgb;
		
		// For TYPE_INT_ARGB the raster's int array is read directly; any other type goes through
		// getRGB, which converts to ARGB ints.
		if(image.getType() == BufferedImage.TYPE_INT_ARGB){
			rgb = ((DataBufferInt)image.getRaster().getDataBuffer()).getData();
		}
		else{
			rgb = image.getRGB(0, 0, width, height, null, 0, width);
		}
		
		for(int y=0; y<height; y++){
			for(int x=0; x<width; x++){
				int argb = rgb[y*width + x];
				// Reorders each ARGB int into R, G, B, A bytes, with rows from top to bottom.
				img.put((byte)(argb >> 16 & 0xff));
				img.put((byte)(argb >> 8 & 0xff));
				img.put((byte)(argb >> 0 & 0xff));
				img.put((byte)(argb >> 24 & 0xff));
			}
		}
		// Resets the position to 0 so reading starts at the first pixel; the limit becomes the
		// capacity, which is exactly width*height*4.
		img.clear();
		return img;
	}
	
	public static BufferedImage byteToImage(byte[] buf, int width, int height){
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);

		byte[] byteArray = ((DataBufferByte)img.getRaster().getDataBuffer()).getData();
		// buf is taken as raw BGR bytes and must not be longer than width*height*3.
		System.arraycopy(buf, 0, byteArray, 0, buf.length);
		
		// Crops to a centred square: for 1920x1080 the size is 1080 and the crop starts at x=420,
		// y=0.
		int size = Math.min(img.getWidth(), img.getHeight());
		img = img.getSubimage((width - size) / 2, (height - size) / 2, size, size);
		
		return img;
	}
	
	public static long makeCursor(BufferedImage img, int xhot, int yhot){
		GLFWImage glfwImage = GLFWImage.create();
		glfwImage.set(img.getWidth(), img.getHeight(), GLDataUtil.imageToByte(img));
		long cursor = GLFW.glfwCreateCursor(glfwImage, xhot, yhot);
		// Failure is reported as an exception, so callers never get a null handle.
		if(cursor == MemoryUtil.NULL)
			throw new RuntimeException("Error creating cursor");
		return cursor;
	}
}
