/*
 * Describes how a map is built. It supplies the start pose, any restart poses, the static world,
 * any extra physics objects and a program run against the machines. Only getFirstPlace and make
 * must be implemented. By default a map has one restart pose, which is its start pose, no extra
 * objects, and a program that rejects actions.
 */
package net.talbenix.craftalos.map;

import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.craftalos.phisics.WorldObject;
import net.talbenix.glui.amount.Vector;

public interface MapBuilder {

	Vector getFirstPlace();

	default Vector getFirstRotate() {
		return Vector.ZERO;
	}

	default Vector[] getRestartPlaces() {
		return new Vector[] { getFirstPlace() };
	}

	default Vector[] getRestartRotates() {
		return new Vector[] { getFirstRotate() };
	}

	WorldObject make();

	default PhysicsObject[] makeObjects() {
		return new PhysicsObject[0];
	}

	/**
	 * The default program reads StringManager.lang, so loadLang must run first. Each machine whose
	 * getAction() is true receives the not-available message, in parallel.
	 */
	default MapProgram getProgram() {
		return (list, printer) -> list.parallelStream().filter(m -> m.getAction()).forEach(m -> m.print(StringManager.lang.mapActionNotAvailable()));
	}

}
