/*
 * Flips a physics object's model in place when a key is pressed, checking each step against the
 * map model. time rests at -30, and a press there sets it to 90. While time is positive, each
 * update restores the pose from pos and rot, tries one step, keeps it only if the moved model does
 * not touch the map, then reapplies the pose and stops the object's motion. restart sets time to
 * 0, after which 30 more updates pass before a press is accepted.
 */
package net.talbenix.craftalos.game;

import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.craftalos.system.World;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Model;

class Flipper {
	private final PhysicsObject object;
	private final Model model;
	private final World world;
	private int time = 0; // 90 rev, 30 stop
	
	private final MutVector pos = new MutVector();
	private final MutVector rot = new MutVector();
	private final MutVector targetRot = new MutVector();
	private final MutVector tempRot = new MutVector();
	
	public Flipper(PhysicsObject object, World world) {
		this.object = object;
		this.model = object.getModel();
		this.world = world;
	}
	
	public void update(boolean keyDown, boolean restart) {
		if(restart) {
			time = 0;
			return;
		}
		
		if(time > -30) time --;
		
		if(keyDown && time == -30) {
			time = 90;
			pos.set(model.getCoordinateSystem().getCenter());
			rot.set(model.getRotationMatrix().toRotVec());
			// The target is the start rotation vector passed through toParallel with the Y axis.
			targetRot.set(rot).toParallel(Vector.Y_AXIS);
		}
		if(time > 0) {
			model.moveToP(pos);
			model.rotateToP(pos, rot, rot.getSize());

			// Ticks 90 to 71 lift by 0.5 each, undoing any lift that touches the map.
			if(time > 70) {
				pos.add(Vector.Y_AXIS, 0.5);
				model.moveToP(pos);
				model.callConfirmCoordinate();
				model.setBound();
				if(!world.getMapObject().getModel().touchTest(model).isEmpty()) {
					pos.add(Vector.Y_AXIS, - 0.5);
				}
			} else if(time > 45) {
				// Equals rot + (targetRot - rot)/(time - 45), a 1/(time-45) step toward the
				// target; at time 46 it is exactly targetRot.
				tempRot.set(targetRot).add(rot, (time - 46)).scale(1.0 / (time - 45));
				model.rotateToP(pos, tempRot, tempRot.getSize());
				model.callConfirmCoordinate();
				model.setBound();
				if(world.getMapObject().getModel().touchTest(model).isEmpty()) {
					rot.set(tempRot);
				}
			} else {
				// Ticks 45 to 1 lower by 0.5 each, undoing any drop that touches the map.
				pos.add(Vector.Y_AXIS, - 0.5);
				model.moveToP(pos);
				model.callConfirmCoordinate();
				model.setBound();
				if(!world.getMapObject().getModel().touchTest(model).isEmpty()) {
					pos.add(Vector.Y_AXIS, 0.5);
				}
			}
			model.moveToP(pos);
			model.rotateToP(pos, rot, rot.getSize());
			model.callConfirmCoordinate();
			model.setBound();
			object.stopMotion();
		}
	}
}
