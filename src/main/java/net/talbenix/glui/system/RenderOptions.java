/*
 * Forwards a chosen set of render settings to the wrapped GLGameDisplay, passing every argument
 * unchanged.
 */
package net.talbenix.glui.system;

import java.awt.image.BufferedImage;

import net.talbenix.glui.display_lwjgl.GLGameDisplay;

public class RenderOptions {
	private final GLGameDisplay display;
	
	/**
	 * Package-private, so only code in this package can create an instance bound to a display.
	 */
	RenderOptions(GLGameDisplay display) {
		this.display = display;
	}
	
	public void setTexture(int num, BufferedImage texture, boolean antialias) {
		display.setTexture(num, texture, antialias);
	}
	public void setTextureUnitSize(int sampler, int size) {
		display.setTextureUnitSize(sampler, size);
	}
	public void setDrawDistance(float minDistance, float maxDistance) {
		display.setDrawDistance(minDistance, maxDistance);
	}
	public void setClearColor(int rgba) {
		display.setClearColor(rgba);
	}
}
