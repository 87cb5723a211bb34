package net.talbenix.glui.camera;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.system.GameMode;
import net.talbenix.glui.system.OperationEvent.KeyCode;

/**
 * Free-flying camera. Each onFrame call reads key states from the GameMode and moves a position by
 * speed for each held key. Forward and side moves follow the flattened look direction, and up and
 * down follow world Y. Opposite keys cancel out, and the keys can be rebound with setKey.
 */
public class FlyingCamera extends Camera {
	private final GameMode mode;

	private final float speed;
	
	/**
	 * Starting position before any setPlace call.
	 */
	private final MutVector camera = new MutVector().set(0, 10, -15);
	
	private final MutVector moveAxisFront = new MutVector().set(0, 0, 1);
	private final MutVector moveAxisSide = new MutVector().set(1, 0, 0);
	
	private KeyCode keyForward = KeyCode.KEY_W;
	private KeyCode keyBackward = KeyCode.KEY_S;
	private KeyCode keyLeft = KeyCode.KEY_A;
	private KeyCode keyRight = KeyCode.KEY_D;
	private KeyCode keyUp = KeyCode.KEY_SPACE;
	private KeyCode keyDown = KeyCode.KEY_LEFT_SHIFT;
	
	public FlyingCamera(final GameMode mode, final float speed) {
		this.mode = mode;
		this.speed = speed;
	}
	
	public void setKey(final KeyCode keyForward, final KeyCode keyBackward,
					   final KeyCode keyLeft, final KeyCode keyRight,
					   final KeyCode keyUp, final KeyCode keyDown) {
		this.keyForward = keyForward;
		this.keyBackward = keyBackward;
		this.keyLeft = keyLeft;
		this.keyRight = keyRight;
		this.keyUp = keyUp;
		this.keyDown = keyDown;
	}
	
	/**
	 * The live vector is returned, so changes made by the caller move the camera.
	 */
	public MutVector getCamera() {
		return camera;
	}
	
	public void onFrame() {
		// The look direction is flattened onto the ground plane and resized to length 1, so
		// looking up or down neither changes height nor slows movement. Holding W and D at speed
		// 0.2 moves 0.2 along each axis, about 0.28 diagonally.
		moveAxisFront.set(getCameraAxis().getX(), 0, getCameraAxis().getZ());
		moveAxisFront.resize(1);
		moveAxisSide.set(moveAxisFront);
		moveAxisSide.rotate(Vector.Y_AXIS, Math.PI / 2);
		if (mode.getKeyState(keyForward)) {
			camera.add(moveAxisFront, speed);
		}
		if (mode.getKeyState(keyBackward)) {
			camera.add(moveAxisFront, -speed);
		}
		if (mode.getKeyState(keyLeft)) {
			camera.add(moveAxisSide, -speed);
		}
		if (mode.getKeyState(keyRight)) {
			camera.add(moveAxisSide, speed);
		}
		if (mode.getKeyState(keyUp)) {
			camera.add(Vector.Y_AXIS, speed);
		}
		if (mode.getKeyState(keyDown)) {
			camera.add(Vector.Y_AXIS, -speed);
		}
	}
	
	public void setPlace(Vector place) {
		camera.set(place);
	}
}
