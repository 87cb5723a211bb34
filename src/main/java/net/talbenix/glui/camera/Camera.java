/*
 * Tracks a unit look direction and a horizontal side axis perpendicular to it, both driven by
 * mouse movement. Horizontal movement turns around the world Y axis. Vertical movement tilts
 * around the side axis and stops near straight up or down. A static helper places a camera behind
 * a centre point and pulls it in front of any model its ray casts hit.
 */
package net.talbenix.glui.camera;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.utils.RayCast;

public class Camera {
	private final MutVector cameraAxis = new MutVector().set(0, 0, 1);
	private final MutVector cameraSideAxis = new MutVector().set(1, 0, 0);
	
	private float sensitivity = 1.0f;
	
	/**
	 * Call this function on mouse moved for camera look updating.
	 * @param x Mouse X movement
	 * @param y Mouse Y movement
	 */
	public void onMouseMove(final float x, final float y) {
		if (x != 0) {
			// Angle is x / 500 * sensitivity; moving 50 units at sensitivity 1 turns by 0.1. The
			// side axis is rebuilt from the flattened look direction turned 90 degrees.
			cameraAxis.rotate(Vector.Y_AXIS, x / 500 * sensitivity);
			cameraSideAxis.set(cameraAxis.getX(), 0, cameraAxis.getZ())
						  .resize(1).rotate(Vector.Y_AXIS, Math.PI / 2);
		}
		if (y != 0) {
			// Once the vertical component passes ±0.99, tilts further toward that pole are
			// dropped, keeping the flattened direction used for the side axis from shrinking to
			// nothing.
			if ((cameraAxis.getY() < -0.99 && y > 0 ||
				 cameraAxis.getY() > 0.99 && y < 0)) {
				return;
			}
			cameraAxis.rotate(cameraSideAxis, y / 500 * sensitivity);
		}
	}
	
	/**
	 * Set mouse sensitivity for camera.
	 * @param sensitivity Mouse sensitivity (1.0 by default)
	 */
	public void setSensitivity(final float sensitivity) {
		this.sensitivity = sensitivity;
	}
	
	public void setCameraAxis(final Vector axis) {
		cameraAxis.set(axis).resize(1);
		cameraSideAxis.set(cameraAxis.getX(), 0, cameraAxis.getZ())
					  .resize(1).rotate(Vector.Y_AXIS, Math.PI / 2);
	}
	
	public Vector getCameraAxis() {
		return cameraAxis;
	}
	
	public MutVector getCameraSideAxis() {
		return cameraSideAxis;
	}
	
	/**
	 * Casts four rays along offset, reaching |offset| + margin, from the centre and from points
	 * 0.1 along Y, X and Z. The first ray in that order that hits places the camera, using the
	 * nearest hit among the models. Example: |offset| 5, margin 0.5 and a hit at 3 give centre +
	 * 0.6·offset + 0.5·normal. With no hit, the camera stays at centre + offset.
	 */
	public static void setCameraOffset(final MutVector cameraPos, Vector center, Vector offset, double margin, Model... models) {
		cameraPos.set(center).add(offset);
		final MutVector p = new MutVector();
		for (int i = 0; i < 4; i++) {
			p.set(center);
			if (i == 1) p.add(Vector.Y_AXIS, .1);
			if (i == 2) p.add(Vector.X_AXIS, .1);
			if (i == 3) p.add(Vector.Z_AXIS, .1);
			final RayCast cast = new RayCast(p, offset, offset.getSize() + margin);
			RayCast.CastResult nearest = null;
			for (Model model : models) {
				final RayCast.CastResult castResult = cast.cast(model);
				if (castResult != null && (nearest == null || castResult.dist < nearest.dist)) {
					nearest = castResult;
				}
			}
			if (nearest != null) {
				cameraPos.set(center).add(offset, nearest.dist / offset.getSize())
									 .add(nearest.getNormal(), margin);
				return;
			}
		}
	}
}
