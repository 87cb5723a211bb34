/*
 * Pairs two equally sized DrawData, one for opaque and one for transparent geometry; reset resets
 * both.
 */
package net.talbenix.glui.display;

/**
 * 不透明な描写/半透明な描写の，2つのVBOを表す。
 */
public class DualDrawData{
	private final DrawData opaque;
	private final DrawData transparent;
	
	public DualDrawData(int indexSize){
		opaque = new DrawData(indexSize);
		transparent = new DrawData(indexSize);
	}
	
	public void reset(){
		opaque.reset();
		transparent.reset();
	}
	
	public DrawData getOpaqueData(){
		return opaque;
	}

	public DrawData getTransparentData(){
		return transparent;
	}
}
