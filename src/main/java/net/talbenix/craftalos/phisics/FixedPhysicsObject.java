/*
 * Wraps another physics object, takes ownership of its model group, and answers centre, tensor and
 * weight queries from the wrapped object.
 */
package net.talbenix.craftalos.phisics;

import net.talbenix.glui.amount.Matrix;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.ModelGroup;

public class FixedPhysicsObject extends PhysicsObject {
	private final PhysicsObject src;
	public FixedPhysicsObject(PhysicsObject src) {
		super((ModelGroup)src.getModel());
		getModel().setOwnerRec(this);
		this.src = src;
	}

	@Override
	public void computeCenter() {
		src.computeCenter();
	}
	
	@Override
	public Matrix getTensor() {
		return src.getTensor();
	}
	
	/**
	 * The wrapped object's total weight and centre serve as this object's single values, and
	 * getWeight and getCenter return those same values.
	 */
	@Override
	public int getSingleWeight() {
		return src.getWeight();
	}
	
	@Override
	public Vector getSingleCenter() {
		return src.getCenter();
	}
	
	@Override
	public int getWeight() {
		return getSingleWeight();
	}
	@Override
	public Vector getCenter() {
		return getSingleCenter();
	}
}
