/*
 * Puts a physics object back at a stored pose and settles it onto the map. The stored place is
 * found by casting a ray down to the ground. Restart searches downward for the lowest free height,
 * then lifts the object by 1.
 */
package net.talbenix.craftalos.game;

import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.craftalos.system.World;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.utils.RayCast;

class Restarter {

	private final PhysicsObject object;
	private final Model model;
	private final World world;

	private final MutVector restartPlace= new MutVector();
	private final MutVector restartRotate = new MutVector();
	private Vector[] restartPlaces;
	private Vector[] restartRotates;


	public Restarter(PhysicsObject object, World world){
		this.object = object;
		this.model = object.getModel();
		this.world = world;
	}

	public void setRestartPlace(Vector place, Vector rotate) {
		// Casts up to 128 straight down from 16 above the place. It stores 16 above the hit, or
		// the place itself when nothing is hit.
		MutVector pos = new MutVector().set(place).add(Vector.Y_AXIS, 16d);

		RayCast cast = new RayCast(pos, new MutVector().set(0, -1, 0), 128d);
		RayCast.CastResult r = cast.cast(world.getMapObject().getModel());
		if(r != null) {
			pos.set(r.point).add(Vector.Y_AXIS, 16d);
		} else {
			pos.set(place);
		}
		restartPlace.set(pos);
		restartRotate.set(rotate);
	}

	public void setRestartPlaces(Vector[] places, Vector[] rotates) {
		this.restartPlaces = places;
		this.restartRotates = rotates;
	}

	public void restart() {
		object.stopMotion();
		model.moveToP(restartPlace);
		model.rotateToP(restartPlace, restartRotate, restartRotate.getSize());
		double step = 0.75;
		// Steps down 0.75 at a time, backing off and halving on contact, until the step is 0.05 or
		// less or 64 tries pass.
		for (int i = 0; i < 64 && step > 0.05; i++) {
			model.moveP(Vector.Y_AXIS, -step);
			model.callConfirmCoordinate();
			model.setBound();
			if (!world.getMapObject().getModel().touchTest(model).isEmpty()) {
				model.moveP(Vector.Y_AXIS, step);
				step *= 0.5;
			}
		}
		model.moveP(Vector.Y_AXIS, 1d);
		model.callConfirmCoordinate();
		model.setBound();
	}

	/**
	 * Picks the candidate place nearest the model's current center.
	 */
	public void setRestartPlace() {
		double minDist = Double.MAX_VALUE;
		MutVector dist = new MutVector();
		for (int i = 0; i < restartPlaces.length; i++) {
			dist.set(model.getCoordinateSystem().getCenter(), restartPlaces[i]);
			if (dist.getSize() < minDist) {
				minDist = dist.getSize();
				setRestartPlace(restartPlaces[i], restartRotates[i]);
			}
		}
	}
}
