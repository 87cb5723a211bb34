/*
 * A play mode with no machine file: it submits a fixed minimal machine source and, on every game
 * frame, drives the view from a free-flying camera steered by the mouse while no menu is open.
 */
package net.talbenix.craftalos.system.client;

import net.talbenix.craftalos.Main;
import net.talbenix.craftalos.system.title.RoomConfig;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.camera.FlyingCamera;
import net.talbenix.glui.system.Game;

public class CameraClientMode extends PlayMode {
	private final FlyingCamera camera = new FlyingCamera(this, 1);

	public CameraClientMode(Game game, boolean isMulti, RoomConfig config, String ip, int port, boolean isSSL) {
		super(game, "", Main.Mode.CAMERA, isMulti, config, ip, port, isSSL);
	}
	@Override
	protected void initUI() {
	}
	@Override
	protected String[] loadMachine() {
		// Returns fixed source strings instead of reading files, so this mode can join without a
		// machine file on disk.
		return new String[] {"{}", "float main(){}"};
	}
	@Override
	public void onMouseMove(float changeX, float changeY) {
		if (!isInMenu()) {
			camera.onMouseMove(changeX, changeY);
		}
	}
	@Override
	protected void onGameFrame() {
		super.onGameFrame();
		camera.onFrame();
		// The camera is advanced before its position and axis are read, so the view uses this
		// frame's movement; up stays on the Y axis.
		setCamera(camera.getCamera(), camera.getCameraAxis(), Vector.Y_AXIS);
	}
}
