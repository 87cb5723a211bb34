/*
 * Spreads a rotation over a set number of frames. setRotation stores the center, axis, total angle
 * and frame count, and each animate call applies angle/time and then shrinks both values.
 */
package net.talbenix.craftalos.system.edit;

import net.talbenix.craftalos.game.Part;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.CoordinateSystem;

class RotationManager {

	private final MutVector center = new MutVector();
	private final MutVector axis = new MutVector();
	private double angle;
	private int time;

	public RotationManager() {
	}

	public void setRotation(Vector center, Vector axis, double angle, int frameLength) {
		this.center.set(center);
		this.axis.set(axis);
		this.angle = angle;
		this.time = frameLength;
	}

	public void animatePart(Part part) {
		part.getModel().rotateShapes(center, axis, angle / time);
		reduce();
	}

	public void animateCoordinateSystem(CoordinateSystem cs, CoordinateSystem mirror) {
		cs.rotate(center, axis, angle / time);
		if (axis.getX() != 0)
			mirror.rotate(axis, angle / time);
		else
			mirror.rotate(axis, -angle / time);
		reduce();
	}

	private void reduce() {
		// Divides by time before it is decremented, so 90° over 3 frames gives steps of 30, 30 and
		// 30 as angle goes 90, 60, 30, 0.
		angle -= angle / time--;
	}

	public boolean isRotating() {
		if (time > 0)
			return true;
		return false;
	}

	/**
	 * The next animate call then applies all of the remaining angle in one step.
	 */
	public void setSkip() {
		this.time = 1;
	}

}
