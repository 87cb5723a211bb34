/*
 * Owns the GLFW window and the main loop. The constructor creates the window and OpenGL context,
 * then the display (which builds Game) and the renderer, then registers the input callbacks. run
 * shows the window and loops through event polling, mouse position, game frame, rendering and
 * buffer swap until the window closes or shouldExit is set, then releases everything. Input goes
 * on to GLGameDisplay, and drawing and texture requests from it go to GLRenderer.
 */
package net.talbenix.glui.display_lwjgl;

import java.awt.SplashScreen;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.DoubleBuffer;
import java.util.function.Function;

import javax.imageio.ImageIO;

import net.talbenix.glui.sound.AudioSystem;
import net.talbenix.glui.system.Game;
import net.talbenix.glui.system.GameMode;
import net.talbenix.glui.system.GluiConfig;

import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.Callbacks;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWImage;
import org.lwjgl.glfw.GLFWVidMode;
import org.lwjgl.system.Configuration;
import org.lwjgl.system.MemoryUtil;

public class GLMain{
	/**
	 * Checked once per loop pass; setting it ends run after the current frame.
	 */
	public static boolean shouldExit = false;
	
	private final long window;
	private final GLRenderer renderer;
	private final GLGameDisplay display;
	/**
	 * Last known window size, used by getImage and setDrawDistance.
	 */
	private int width, height;
	/**
	 * One-element buffers reused for every cursor position query.
	 */
	private DoubleBuffer mouseX = BufferUtils.createDoubleBuffer(1), mouseY = BufferUtils.createDoubleBuffer(1);
	/**
	 * GLFW cursor handles: index 0 from cursor.png, index 1 from cursor_hand.png with its hotspot
	 * at x=8.
	 */
	private long[] cursor;
	
	public GLMain(GluiConfig config, String title, BufferedImage icon, BufferedImage texture, AudioSystem audioSystem){
		// The order matters. initWindow makes the GL context current before the renderer is built.
		// initCallback runs after the display and renderer exist, because it calls sizeChanged on
		// both. setCursor(0) needs the cursor array that initWindow fills.
		window = initWindow(title, icon);
		display = new GLGameDisplay(config, this, audioSystem);
		renderer = new GLRenderer(texture, display);
		initCallback();
		setCursor(0);
	}
	
	public void run(Function<Game, GameMode> modeFactory){
		GLFW.glfwShowWindow(window);
		closeSplash();
		display.setMode(modeFactory);
		while(!GLFW.glfwWindowShouldClose(window) && !shouldExit){
			GLFW.glfwPollEvents();
			
			// The position is polled every frame, so Game gets mouseMove each frame even when the
			// mouse is still.
			getMousePos();
			
			display.frame();
			renderer.render();
			
			GLFW.glfwSwapBuffers(window);
		}
		finish();
	}
	
	private static void closeSplash(){
		try{
			SplashScreen splash = SplashScreen.getSplashScreen();
			if(splash != null)
				splash.close();
		}
		catch(Exception e){
			System.out.println(e.getLocalizedMessage());
		}
	}
	
	private long initWindow(String title, BufferedImage icon){
		// Turns on LWJGL's debug checks.
		Configuration.DEBUG.set(true);
		if(!GLFW.glfwInit())
			throw new IllegalStateException("Not enable GLFW Init"); //GLFWの初期化に失敗

		GLFW.glfwDefaultWindowHints();
		// Requests an OpenGL 3.2 context.
		GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
		GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 2);
		GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE); //初期状態では表示しない
		GLFW.glfwWindowHint(GLFW.GLFW_SAMPLES, 4); //マルチサンプリング
		GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_TRUE); //リサイズ可能
		GLFW.glfwWindowHint(GLFW.GLFW_MAXIMIZED, GLFW.GLFW_TRUE); //最大化して開く

		GLFWVidMode vidmode = GLFW.glfwGetVideoMode(GLFW.glfwGetPrimaryMonitor());
		// Half of the primary monitor's mode, e.g. 960x540 on a 1920x1080 screen; the maximized
		// hint may open the window larger.
		width = vidmode.width() / 2;
		height = vidmode.height() / 2;

		long window = GLFW.glfwCreateWindow(width, height, title, MemoryUtil.NULL, MemoryUtil.NULL);
		if(window == MemoryUtil.NULL)
			throw new RuntimeException("ウィンドウの生成に失敗しました");
		if(icon != null)
			setWindowIcon(window, icon);

		try{
			cursor = new long[]{
				GLDataUtil.makeCursor(ImageIO.read(getClass().getResource("/glui/cursor.png")), 0, 0),
				GLDataUtil.makeCursor(ImageIO.read(getClass().getResource("/glui/cursor_hand.png")), 8, 0)
			};
		}
		catch(IOException e){
			e.printStackTrace();
		}

		GLFW.glfwMakeContextCurrent(window);
		// With a swap interval of 1 each swap waits for one vertical retrace, which ties the loop
		// to the display rate.
		GLFW.glfwSwapInterval(1);
		return window;
	}

	private void setWindowIcon(long window, BufferedImage iconImage){
		GLFWImage icon = GLFWImage.create();
		icon.set(iconImage.getWidth(), iconImage.getHeight(), GLDataUtil.imageToByte(iconImage));
		GLFWImage.Buffer imagebf = GLFWImage.malloc(1);
		imagebf.put(0, icon);
		GLFW.glfwSetWindowIcon(window, imagebf);
		// The buffer can be freed right after the call, because GLFW copies the icon pixels.
		imagebf.free();
	}
	
	void setCursor(int num){
		GLFW.glfwSetCursor(window, cursor[num]);
	}
	
	void showPointer(boolean enable){
		// Disabled hides the pointer and locks it to the window.
		GLFW.glfwSetInputMode(window, GLFW.GLFW_CURSOR, enable ? GLFW.GLFW_CURSOR_NORMAL : GLFW.GLFW_CURSOR_DISABLED);
	}
	
	void setTexture(int num, BufferedImage texture, boolean antialias){
		renderer.setTexture(num, texture, antialias);
	}
	
	void setTextureUnitSize(int sampler, int size){
		renderer.setTextureUnitSize(sampler, size);
	}
	
	private void getMousePos(){
		GLFW.glfwGetCursorPos(window, mouseX, mouseY); //TODO イベントとして処理する？
		display.mouseMove((float)mouseX.get(0), (float)mouseY.get(0));
	}
	
	private void initCallback(){
		// Reads the position once so the buffers hold a value before any callback runs.
		GLFW.glfwGetCursorPos(window, mouseX, mouseY);
		
		int[] w = new int[1], h = new int[1];
		GLFW.glfwGetWindowSize(window, w, h);
		// Pushes the current size by hand once, because the size callback fires only on later
		// changes.
		sizeChanged(w[0], h[0]);
		
		GLFW.glfwSetWindowSizeCallback(window, (window, width, height) -> {
			sizeChanged(width, height);
		});
		GLFW.glfwSetKeyCallback(window, (window, key, scancode, action, mods) -> {
			display.keyEvent(key, action);
		});
		GLFW.glfwSetCharCallback(window, (window, unicode) -> {
			display.charEvent(unicode);
		});
		GLFW.glfwSetScrollCallback(window, (window, x, y) -> {
			// Only the vertical offset is forwarded.
			display.mouseScroll(y);
		});
		GLFW.glfwSetMouseButtonCallback(window, (window, button, action, modifier) -> {
			// The button callback carries no position, so the position is queried at click time.
			GLFW.glfwGetCursorPos(window, mouseX, mouseY);
			display.mouseAction(button, action, (int)mouseX.get(0), (int)mouseY.get(0));
		});
	}

	private void sizeChanged(int width, int height){
		this.width = width;
		this.height = height;
		renderer.sizeChanged(width, height);
		display.sizeChanged(width, height);
	}
	
	void setClearColor(int rgba){
		renderer.setClearColor(rgba);
	}
	
	void setDrawDistance(float minDistance, float maxDistance){
		renderer.setDrawDistance(minDistance, maxDistance);
		// Sends the stored size to the renderer again after the distances change.
		renderer.sizeChanged(width, height);
	}
	
	byte[] getImage(){
		return renderer.getImage(width, height);
	}
	
	private void finish(){
		// Renderer resources are deleted while the window and context still exist, and GLFW is
		// terminated last.
		renderer.delete();
		Callbacks.glfwFreeCallbacks(window);
		GLFW.glfwDestroyWindow(window);
		GLFW.glfwTerminate();
	}
}
