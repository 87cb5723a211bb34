/*
 * Drives a rotary joint between a parent part and a child part, turning a clamped voltage into
 * torque about the block's local Z axis. calcFixPoint must run first: it refreshes the global fix
 * point and axis that the splitting, connection and torque methods read. On its first call it also
 * records the child's attachment and reference X axis in child coordinates, which getValue needs.
 * keepConnection leaves the child only its spin about the axis and keeps the child's fix point on
 * the parent's.
 */
package net.talbenix.craftalos.game.parts;

import net.talbenix.craftalos.entity.Sound;
import net.talbenix.craftalos.game.ConnectionBlock;
import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.Part;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.phisics.Connection;
import net.talbenix.craftalos.phisics.Force;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.craftalos.sound.SoundEnum;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.model.BoxShape;
import net.talbenix.glui.model.utils.Bound;

public class SuperMotorBlock extends ConnectionBlock {
	private static final double VOLTAGE_CAP = 80;
	private static final double VOLTAGE_CAP2 = VOLTAGE_CAP + 20;
	private static final double SPEED_VALTAGE_RATE = 100;
	private static final double SPEED_LOSS_RATE = 750;
	private static final double POWER_RATE = 1.2;
	public static final double INTERNAL_MOMENT = 500;
	/**
	 * An 8-deep box from z=-6 to 2, so (2,2,-2) below is its midpoint and the fix point (2,2,-6)
	 * sits on the z=-6 face.
	 */
	private static final float[] SHAPE = {0, 4, -6, 4, 4, -6, 4, 4, 2, 0, 4, 2, 0, 0, -6, 4, 0, -6, 4, 0, 2, 0, 0, 2};
	private static final Vector FIX_POS_PARENT_L = new MutVector().set(2, 2, -6);
	private static final Vector FIX_VEC_PARENT_L = Vector.Z_AXIS;
	/**
	 * Child-local fix point, axis and reference X axis, all null until the first calcFixPoint.
	 */
	private Vector fixPosChildL;
	private Vector fixVecChildL;
	private Vector childXAxisL;
	private final MutVector fixPosParentG = new MutVector();
	private final MutVector fixVecParentG = new MutVector();
	private final MutVector fixPosChildG = new MutVector();
	private final MutVector fixVecChildG = new MutVector();
	private final MutVector childXAxisG = new MutVector();
	private final MutVector parentXAxisG = new MutVector();
	private final MutVector parentYAxisG = new MutVector();
	private final MutVector fixPointToCenterG = new MutVector();
	private double voltage = 0;
	public SuperMotorBlock(final Machine machine, final String ident, final Part parent, final Part child) {
		super(machine, ident, parent, child);
		setModel(new BoxShape(SHAPE, TextureEnum.FUNCTIONAL.getAsInfo()));
		((BoxShape)getModel()).setTex(4, TextureEnum.FUNCTIONAL_SUPER_MOTOR.getAsInfo());
		((BoxShape)getModel()).setTex(5, TextureEnum.FUNCTIONAL_SUPER_MOTOR.getAsInfo());
		setCenterLocal(new MutVector().set(2, 2, -2));
		setTensor(PhysicsObject.getBoxTensor(4, 4, 8, getWeight()));
	}
	@Override
	public String getPrefix()
		{ return "MOTOR_"; }
	@Override
	public int getWeight()
		{ return 80; }
	@Override
	public double getInitialEndurance()
		{ return 12; }
	@Override
	public Connection.SplitedTorqueForce splitForce(final Force force) {
		// Lever arm from the fix point to where the force acts, minus its axial part; a force
		// acting on the axis passes nothing on.
		final MutVector r = new MutVector().set(fixPosParentG, force.getPoint()).toOrthogonal(fixVecParentG);
		if (r.getSize() > 0) {
			final MutVector bufF = new MutVector().set(force.getForce());
			// Only the tangential component remains, so the cross product below lies along the
			// axis.
			bufF.toOrthogonal(r).toOrthogonal(fixVecParentG);
			MutVector torque = MutVector.Cross(r, bufF);
			MutVector pTorque = null;
			if (torque.getSize() > 0) {
		        // The force passed to the child center is capped at the torque size times the
		        // lever to the child center times the child's weight, over its moment about that
		        // torque.
		        final double nf = torque.getSize() * fixPointToCenterG.getSize() * child.getWeight() / child.getMoment(child.getCenter(), torque);
		        if (nf < bufF.getSize())
		        	bufF.resize(nf);
		        // r is reused to hold the negated torque.
		        pTorque = r.set(torque).reverse();
			} else
				torque = null;
			return new Connection.SplitedTorqueForce(force, new Force(child.getCenter(), bufF), pTorque, torque);
		}
		return new Connection.SplitedTorqueForce(force, null, null, null);
	}
	@Override
	public Connection.SplitedTorqueForce splitTorque(final MutVector torque) {
		// The perpendicular part is taken from a copy before toParallel is applied to torque
		// itself.
		final MutVector tp = new MutVector().set(torque).toOrthogonal(fixVecParentG);
		return new Connection.SplitedTorqueForce(null, null, tp, torque.toParallel(fixVecParentG));
	}
	@Override
	public void keepConnection() {
		// Child spin about the axis; the rest of its rotation buffer is dropped on the next line.
		final double size = Vector.Dot(child.getRotationBuf(), fixVecParentG);
        child.setRotationBuf(new MutVector().set(fixVecParentG).resize(size));
        // Rotating the child fix point by that spin and comparing it with the parent fix point
        // gives the move that keeps the two joined.
        final MutVector buf = new MutVector().set(fixPosChildG).rotate(child.getCenter(), fixVecParentG, size);
        child.setMoveBuf(buf.set(buf, fixPosParentG));
	}
	@Override
	public void calcFunction() {
		final double size = Vector.Dot(child.getRotationBuf(), fixVecParentG);
		calcTorque(size);
	}
	private void calcTorque(final double size) {
		// Output falls by 100 per unit of speed and by 750 times speed to the fourth: voltage 80
		// at speed 0.1 gives 80-0.075-10 = 69.925. At voltage 0 it only opposes the speed.
		double v = voltage != 0 ? loss(size) : 0 - size;
		if (v < -100)
			v = -100;
		if (v > 100)
			v = 100;
        // The cost is 80*1.1*0.00055 = 0.0484 for voltage 80 at speed 0.1; if it is refused, no
        // torque is applied.
        if (machine.useEnergy(Math.abs(voltage) * (1 + Math.abs(size)) * 0.00055)) {
        	final double m = child.getMoment(fixPosParentG, fixVecParentG);
        	final MutVector vec = new MutVector().set(fixVecParentG).resize(v * POWER_RATE);
        	// The parent's reaction is scaled by -(m-500)/m: with m = 1000 it gets minus half the
        	// child's torque.
        	parent.addTorque(new MutVector().set(vec).scale(-(m - INTERNAL_MOMENT) / m));
        	child.addTorque(vec);
        	if (Math.abs(voltage) > VOLTAGE_CAP / 8 && Math.random() < (1d / 100))
        		machine.addEntity(new Sound(SoundEnum.MOTOR, fixPosParentG,  (float)Math.abs(voltage / VOLTAGE_CAP)));
        }
	}
	private double loss(final double speed)
		{ return loss2(speed) - speed * SPEED_VALTAGE_RATE; }
	private double loss2(final double speed)
		{ return Math.signum(voltage) * Math.max(Math.abs(voltage) - speed * speed * speed * speed * SPEED_LOSS_RATE, 0); }
	@Override
	public void calcFixPoint() {
		getModel().LocalToGlobalCoord(fixPosParentG, FIX_POS_PARENT_L);
		getModel().LocalToGlobal(fixVecParentG, FIX_VEC_PARENT_L);
        // Runs once, so the pose at the first call becomes the reference for keeping the child
        // attached and for angle zero.
        if (fixVecChildL == null || fixPosChildL == null) {
            final MutVector tmpPos = new MutVector();
            final MutVector tmpVec = new MutVector();
            child.getModel().GlobalToLocalCoord(tmpPos, fixPosParentG);
            child.getModel().GlobalToLocal(tmpVec, fixVecParentG);
            fixPosChildL = tmpPos;
            fixVecChildL = tmpVec;
            getModel().LocalToGlobal(parentXAxisG, Vector.X_AXIS);
            final MutVector tmpXAxis = new MutVector();
            child.getModel().GlobalToLocal(tmpXAxis, parentXAxisG);
            childXAxisL = tmpXAxis;
        }
        child.getModel().LocalToGlobalCoord(fixPosChildG, fixPosChildL);
        child.getModel().LocalToGlobal(fixVecChildG, fixVecChildL);
        // Perpendicular distance from the axis to the child center, the lever used in splitForce.
        fixPointToCenterG.set(fixPosParentG, child.getCenter()).toOrthogonal(fixVecParentG);
	}
    // angle of the child's X axis around the motor axis, in [0, 2*PI)
    private double getValueSub() {
        getModel().LocalToGlobal(parentXAxisG, Vector.X_AXIS);
        getModel().LocalToGlobal(parentYAxisG, Vector.Y_AXIS);
        child.getModel().LocalToGlobal(childXAxisG, childXAxisL);
        final double angleX = Vector.angle(parentXAxisG, childXAxisG);
        final double angleY = Vector.angle(parentYAxisG, childXAxisG);
        // At 200 degrees angleX is 160 and angleY is 110, giving 110+90 = 200; at 300 degrees
        // angleX is 60 and angleY is 150, giving 360-60 = 300.
        if (angleX < Math.PI/2 && angleY < Math.PI/2) return angleX;
        if (angleY < angleX) return angleY + Math.PI/2;
        return 2*Math.PI - angleX;
    }
    @Override
    protected double getValue() {
    	final double value = getValueSub();
        // Maps to (-180, 180]: 300 degrees reads as -60.
        return Math.toDegrees(value > Math.PI ? value - 2*Math.PI : value);
    }
	@Override
	protected void setValue(final double v) {
		if (v > VOLTAGE_CAP)
    		voltage = VOLTAGE_CAP;
		else if (v < -VOLTAGE_CAP)
    		voltage = -VOLTAGE_CAP;
    	else
    		voltage = v;
	}
	@Override
	public Vector getConnectionPoint()
		{ return fixPosParentG; }
	@Override
	public boolean isConnectionFace(final int face)
		{ return face == 4 || face == 5; }
	@Override
	public void setCollidability() {
		final Bound pBound = parent.getBlockModel().getBound();
		final Bound cBound = child.getBlockModel().getBound();
		// Each nonzero axis component tests that world axis, and a later test overwrites an
		// earlier result.
		if (fixVecParentG.getX() != 0)
			setCollidability(pBound.getMinX(), pBound.getMaxX(), cBound.getMinX(), cBound.getMaxX());
		if (fixVecParentG.getY() != 0)
			setCollidability(pBound.getMinY(), pBound.getMaxY(), cBound.getMinY(), cBound.getMaxY());
		if (fixVecParentG.getZ() != 0)
			setCollidability(pBound.getMinZ(), pBound.getMaxZ(), cBound.getMinZ(), cBound.getMaxZ());
	}
	private void setCollidability(final double pMin, final double pMax, final double cMin, final double cMax)
		{ child.setCollidableWithParent(!(cMax < pMin + 0.2 || cMin > pMax - 0.2)); }
}
