/*
 * Points the shared camera straight at a waypoint on every update and presses no keys. The
 * waypoint is set one axis at a time through the target_x, target_y and target_z parameters.
 */
package net.talbenix.craftalos.bot;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.system.OperationEvent.KeyState;

public class AirBot extends Bot {
	private MutVector targetPos = new MutVector();
	
	public AirBot(Model self, Model map) {
		super(self, map);
	}
	
	@Override
	public void setParameter(String name, double value) {
		switch(name) {
			case "target_x": targetPos.set(value, targetPos.getY(), targetPos.getZ()); return;
			case "target_y": targetPos.set(targetPos.getX(), value, targetPos.getZ()); return;
			case "target_z": targetPos.set(targetPos.getX(), targetPos.getY(), value); return;
			// Unknown names go to Bot, which only logs an error.
			default: super.setParameter(name, value);
		}
	}

	@Override
	protected void update(KeyState key, MutVector camera) {
		camera.set(getSelfPos(), targetPos).resize(1D);
	}
}
