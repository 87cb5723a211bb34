/*
 * Sits between the GLFW window code and Game. It forwards input and size events to Game, passes
 * texture, cursor and view settings from Game to GLMain, and holds the frame's geometry and camera
 * state. Geometry lives in two DualDrawData, mainDrawData for 3D and uiDrawData for UI, each split
 * into opaque and transparent parts. setDrawData picks one of the four and copies it into the
 * single shared VBO, whose buffers the package-private getters expose. getIndexNum reads the
 * DrawData chosen by the latest setDrawData.
 */
package net.talbenix.glui.display_lwjgl;

import java.awt.image.BufferedImage;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.function.Function;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.display.DrawData;
import net.talbenix.glui.display.DualDrawData;
import net.talbenix.glui.display.VertexBufferObject;
import net.talbenix.glui.sound.AudioSystem;
import net.talbenix.glui.system.Game;
import net.talbenix.glui.system.GameMode;
import net.talbenix.glui.system.GluiConfig;
import net.talbenix.glui.system.OperationEvent;

import org.joml.Matrix4f;
import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;

public final class GLGameDisplay{
	/**
	 * Slots per DrawData. Each slot costs 17 floats and 1 int, which is 72 bytes, so each of the
	 * four DrawData takes about 72 MB, and the VBO's buffers take the same again.
	 */
	private static final int INDEX_SIZE = 1000000;
	
	private final GLMain main;
	private final Matrix4f matModelView = new Matrix4f();
	private final Game game;
	private final VertexBufferObject vbo;
	private final DualDrawData mainDrawData = new DualDrawData(INDEX_SIZE);
	private final DualDrawData uiDrawData = new DualDrawData(INDEX_SIZE);
	private final MutVector cameraPos = new MutVector();
	private final MutVector lookPos = new MutVector();
	private final Vector lightRelative = new MutVector().set(1000, 8000, -4000);
	private final MutVector light = new MutVector().set(lightRelative);
	/**
	 * Null until the first setDrawData, so getIndexNum must not be called before it.
	 */
	private DrawData drawData;
	
	GLGameDisplay(GluiConfig config, GLMain main, AudioSystem audioSystem){
		vbo = new VertexBufferObject(INDEX_SIZE, BufferUtils::createFloatBuffer, BufferUtils::createIntBuffer);
		// This scale holds only until setMainCamera, whose setLookAt replaces the whole matrix.
		matModelView.scale(25); //デフォルト
		this.main = main;
		// Created after vbo and main are set, because Game receives this display.
		game = new Game(config, this, audioSystem);
	}
	
	void frame(){
		game.frame();
	}
	
	public byte[] getImage(){
		return main.getImage();
	}
	
	public void resetDrawData(){
		mainDrawData.reset();
		uiDrawData.reset();
	}
	
	public DualDrawData getMainDrawData(){
		return mainDrawData;
	}
	
	public DualDrawData getUIDrawData(){
		return uiDrawData;
	}
	
	void setDrawData(boolean is3d, boolean isOpaque){
		DualDrawData dualDrawData = is3d ? mainDrawData : uiDrawData;
		drawData = isOpaque ? dualDrawData.getOpaqueData() : dualDrawData.getTransparentData();
		vbo.putDrawData(drawData);
	}
	
	FloatBuffer getVertexBuffer(){
		return vbo.getVertexBuffer();
	}
	
	FloatBuffer getNormalBuffer(){
		return vbo.getNormalBuffer();
	}

	FloatBuffer getTexBuffer(){
		return vbo.getTexBuffer();
	}
	
	FloatBuffer getTextureAreaBuffer(){
		return vbo.getTextureAreaBuffer();
	}
	
	FloatBuffer getTextureUvBuffer(){
		return vbo.getTextureUvBuffer();
	}
	
	FloatBuffer getColorBuffer(){
		return vbo.getColorBuffer();
	}
	
	int getIndexNum(){
		return drawData.getIndexNum();
	}
	
	IntBuffer getIndexBuffer(){
		return vbo.getIndexBuffer();
	}
	
	/**
	 * Z is negated for the position, target and up vectors, matching DrawData's negated Z. The
	 * target is pos shifted with add(axis, 100), and the light is pos plus lightRelative, so the
	 * light follows the camera at the offset (1000, 8000, -4000).
	 */
	public void setMainCamera(Vector pos, Vector axis, Vector up){
		cameraPos.set(pos);
		lookPos.set(pos);
		lookPos.add(axis, 100);
		light.set(pos);
		light.add(lightRelative);
		matModelView.setLookAt((float)pos.getX(), (float)pos.getY(), (float)-pos.getZ(),
				(float)lookPos.getX(), (float)lookPos.getY(), (float)-lookPos.getZ(),
				(float)up.getX(), (float)up.getY(), (float)-up.getZ());
	}
	
	Vector getLightPos(){
		return light;
	}
	
	Matrix4f getModelView(){
		return matModelView;
	}
	
	Vector getCameraPos(){
		return cameraPos;
	}
	
	public void setDrawDistance(float minDistance, float maxDistance){
		main.setDrawDistance(minDistance, maxDistance);
	}
	
	public void setClearColor(int rgba){
		main.setClearColor(rgba);
	}
	
	public void showPointer(boolean enable){
		main.showPointer(enable);
	}

	public void setCursor(int num){
		main.setCursor(num);
	}
	
	public void setTexture(int num, BufferedImage texture, boolean antialias){
		main.setTexture(num, texture, antialias);
	}
	
	public void setTextureUnitSize(int sampler, int size){
		main.setTextureUnitSize(sampler, size);
	}
	
	void sizeChanged(int width, int height){
		game.sizeChanged(width, height);
	}
	
	void mouseMove(float x, float y){
		game.mouseMove(x, y);
	}
	
	void keyEvent(int key, int action){
		// A repeat counts as a press; any other action is ignored.
		if(action == GLFW.GLFW_PRESS || action == GLFW.GLFW_REPEAT)
			game.keyEvent(true, key);
		else if(action == GLFW.GLFW_RELEASE)
			game.keyEvent(false, key);
	}
	
	void charEvent(int unicode){
		game.charEvent(unicode);
	}
	
	void mouseScroll(double size){
		game.mouseScroll(size);
	}
	
	void mouseAction(int button, int action, int mouseX, int mouseY){
		// Only press and release reach the game.
		if(action == GLFW.GLFW_PRESS)
			game.mouseAction(button, OperationEvent.Action.PRESS, mouseX, mouseY);
		else if(action == GLFW.GLFW_RELEASE)
			game.mouseAction(button, OperationEvent.Action.RELEASE, mouseX, mouseY);
	}
	
	void setMode(Function<Game, GameMode> modeFactory){
		game.setMode(modeFactory);
	}
}
