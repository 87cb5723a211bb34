/*
 * Serializable camera setting: a position always, plus an axis and up vector only in fixed mode.
 * set(Vector...) switches to free mode when either direction is null, keeping the old axis and up
 * values. read and write put the fixed flag first and the two directions only when fixed, so the
 * stream layout depends on that flag.
 */
package net.talbenix.craftalos.game;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.talbenix.glui.amount.FastSerializable;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;

public class GameCamera implements FastSerializable {
	private boolean fixed = false;
	private final MutVector cameraPos = new MutVector();
	private final MutVector cameraAxis = new MutVector();
	private final MutVector cameraTop = new MutVector();
	
	public void set(Vector cameraPos, Vector cameraAxis, Vector cameraTop) {
		this.cameraPos.set(cameraPos);
		// Both directions must be non-null to fix the camera.
		if(cameraAxis != null && cameraTop != null) {
			this.fixed = true;
			this.cameraAxis.set(cameraAxis);
			this.cameraTop.set(cameraTop);
		} else {
			this.fixed = false;
		}
	}
	
	public void set(GameCamera camera) {
		fixed = camera.fixed;
		cameraPos.set(camera.cameraPos);
		// Axis and up are copied even in free mode.
		cameraAxis.set(camera.cameraAxis);
		cameraTop.set(camera.cameraTop);
	}
	
	public boolean isFixed() {
		return fixed;
	}
	
	public Vector getCameraPos() {
		return cameraPos;
	}
	
	public Vector getCameraAxis() {
		return cameraAxis;
	}
	
	public Vector getCameraUp() {
		return cameraTop;
	}

	@Override
	public void read(ObjectInputStream s) throws IOException {
		fixed = s.readBoolean();
		cameraPos.read(s);
		// In free mode nothing is read for axis and up, so they keep this instance's earlier
		// values.
		if(fixed) {
			cameraAxis.read(s);
			cameraTop.read(s);
		}
	}

	@Override
	public void write(ObjectOutputStream s) throws IOException {
		s.writeBoolean(fixed);
		cameraPos.write(s);
		if(fixed) {
			cameraAxis.write(s);
			cameraTop.write(s);
		}
	}
}
