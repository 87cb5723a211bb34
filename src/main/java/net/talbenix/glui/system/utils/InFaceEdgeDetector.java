/*
 * For each edge of every triangle face in a model, records whether the model lies under a point
 * just beyond that edge. detectAndSet recurses through groups, running their children in parallel,
 * down to shape faces, then casts one ray per edge against the whole root model.
 */
package net.talbenix.glui.system.utils;

import java.util.Arrays;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Face;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.model.Shape;
import net.talbenix.glui.model.utils.RayCast;

public class InFaceEdgeDetector {
	private final Model model;
	
	public InFaceEdgeDetector(Model model) {
		this.model = model;
	}
	
	/**
	 * 
	 * @param dist distance from face edge to search start point.
	 * @param min distance above the face plane where the search starts.
	 * @param max search depth below the face plane.
	 */
	public void detectAndSet(float dist, float min, float max) {
		detectAndSet(model, dist, min, max);
	}
	private void detectAndSet(Model model, float dist, float min, float max) {
		if (model instanceof ModelGroup)
			((ModelGroup) model).getAllChildren().parallelStream()
					.forEach(m -> detectAndSet(m, dist, min, max));
		else
			Arrays.stream(((Shape) model).getFacesArray())
					.forEach(face -> detectAndSet(face, dist, min, max));
	}
	
	private void detectAndSet(Face f, float dist, float min, float max) {
		for (int i = 0; i < 3; i++) {
			Vector p1 = f.get(i);
			Vector p2 = f.get((i + 1) % 3);
			Vector c = MutVector.iDivision(p1, p2, 1.0, 1.0);
			Vector n = new MutVector().set(f.get((i + 2) % 3), c)
					.toOrthogonal(new MutVector().set(p1, p2)).resize(1.0);
			Vector d = new MutVector().set(f.getNormal()).reverse();
			// The ray starts min above the face plane, against the reversed normal d, and travels
			// min + max, so it ends max below the plane.
			RayCast cast = new RayCast(new MutVector().set(c).add(n, dist).add(d, -min), d, min + max);
			// Uses the model field, not the face's own shape, so a hit on any part of the root
			// model sets the edge flag.
			f.setInPlane(i, cast.cast(model) != null);
		}
	}
	
	
}
