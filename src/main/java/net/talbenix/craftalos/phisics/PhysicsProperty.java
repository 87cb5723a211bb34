/*
 * Exposes an object's center, weight and inertia tensor, and the step that computes its center.
 */
package net.talbenix.craftalos.phisics;

import net.talbenix.glui.amount.Matrix;
import net.talbenix.glui.amount.Vector;

public interface PhysicsProperty {
	
	public void computeCenter() ;
	
	public Vector getCenter();
	
	public int getWeight();
	
	public Matrix getTensor();
	
}
