/*
 * Turns a joint between a parent part and a child part into a motor that drives the child about an
 * axis fixed on the parent. calcFixPoint must run before the other physics calls, because they
 * read the global fix point, axis and lever buffers that it fills. Its first call stores the fix
 * point and axis in the child's local frame, and later calls map them back, so the joint follows
 * the child. keepConnection holds the child on the axis, splitForce and splitTorque share loads
 * between parent and child, and calcFunction applies a drive torque from the clamped voltage set
 * through setValue. getValue reports the joint angle in degrees.
 */
package net.talbenix.craftalos.game.model;

import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.Part;
import net.talbenix.craftalos.game.entity.Sound;
import net.talbenix.craftalos.phisics.Connection;
import net.talbenix.craftalos.phisics.Force;
import net.talbenix.craftalos.phisics.Torque;
import net.talbenix.craftalos.sound.SoundEnum;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.utils.Bound;

public abstract class AbstractMotorBlock extends ConnectionBlock {
	/**
	 * VOLTAGE_CAP bounds the voltage accepted by setValue and scales the sound volume, and
	 * VOLTAGE_CAP2 (100) bounds the speed difference used in calcTorque.
	 */
	private static final double VOLTAGE_CAP = 80;
	private static final double VOLTAGE_CAP2 = VOLTAGE_CAP * 1.25;
	
	/**
	 * Child-local fix point and axis, null until initFixPoint records them on the first
	 * calcFixPoint.
	 */
	private Vector fixPosChildL;

	private Vector fixVecChildL;

	/**
	 * Global buffers rewritten on every calcFixPoint, so callers holding them, as with
	 * getConnectionPoint, see the latest values.
	 */
	private final MutVector fixPosParentG = new MutVector();

	private final MutVector fixVecParentG = new MutVector();

	private final MutVector fixPosChildG = new MutVector();

	private final MutVector fixVecChildG = new MutVector();

	/**
	 * The block's X axis expressed in the child's frame at init time, the zero reference for the
	 * angle in getValueSub.
	 */
	private Vector childXAxisL;

	private final MutVector childXAxisG = new MutVector();

	private final MutVector parentXAxisG = new MutVector();

	private final MutVector parentYAxisG = new MutVector();

	/**
	 * Offset between the fix point and the child's center with its component along the axis
	 * removed, used as a lever length in splitForce.
	 */
	private final MutVector fixPointToCenterG = new MutVector();
	
	private double voltage = 0;
	
	public AbstractMotorBlock(Machine machine, String ident, Part parent, Part child) {
		super(machine, ident, parent, child);
	}

	@Override
	public String getPrefix() {
		return "MOTOR_";
	}
	
	@Override
	public void calcFixPoint() {
		// The parent fix point has to be current first, since initFixPoint converts it into
		// child-local coordinates.
		calcParentFixPoint();

		// After the first call the child-local values stay fixed, so the child's fix point is
		// derived from the child's own motion.
		if (fixVecChildL == null || fixPosChildL == null) {
			initFixPoint();
		}
		child.getModel().LocalToGlobalCoord(fixPosChildG, fixPosChildL);
		child.getModel().LocalToGlobal(fixVecChildG, fixVecChildL);

		fixPointToCenterG.set(fixPosParentG, child.getCenter()).toOrthogonal(fixVecParentG);
	}

	@Override
	public void calcParentFixPoint() {
		calcParentFixPoint(fixPosParentG, fixVecParentG);
	}
	
	/**
	 * Calculate fixed point and fixed axis of this parts.
	 * @param fixPos : the vector to assign fixed point transformed by this parts.
	 * @param fixVec : the vector to assign fixed axis transformed by this parts. (= torque vector)
	 */
	protected abstract void calcParentFixPoint(MutVector fixPos, MutVector fixVec);

	/**
	 * Snapshots the current parent fix point, axis and X axis into the child's frame, which
	 * defines the joint's rest position.
	 */
	void initFixPoint() {
		// First time, save the local relative point and axis.
		MutVector fixPosChildL = new MutVector();
		MutVector fixVecChildL = new MutVector();
		child.getModel().GlobalToLocalCoord(fixPosChildL, fixPosParentG);
		child.getModel().GlobalToLocal(fixVecChildL, fixVecParentG);

		this.fixPosChildL = fixPosChildL;
		this.fixVecChildL = fixVecChildL;

		MutVector childXAxisL = new MutVector();
		getModel().LocalToGlobal(parentXAxisG, Vector.X_AXIS);
		child.getModel().GlobalToLocal(childXAxisL, parentXAxisG);
		this.childXAxisL = childXAxisL;
	}
	
	/**
	 * Keeps only the child's rotation about the axis, then moves the child by the gap between its
	 * rotated fix point and the parent's fix point, so both points meet again.
	 */
	@Override
	public void keepConnection() {
		// Angle and axis of torque.
		double size = Vector.Dot(child.getRotationBuf(), fixVecParentG);
		// Example: a rotation buffer of (0.3, 0, 0.1) and an axis of (0, 0, 1) give size 0.1, so
		// only (0, 0, 0.1) remains.
		child.setRotationBuf(new MutVector().set(fixVecParentG).resize(size));

		// Fixing position
		MutVector buf = new MutVector().set(fixPosChildG).rotate(child.getCenter(), fixVecParentG, size);
		child.setMoveBuf(buf.set(buf, fixPosParentG));
	}
	
	@Override
	public SplitedTorqueForce splitForce(Force force) {
		// r is the lever from the axis to the point of the force, taken perpendicular to the axis.
		MutVector r = new MutVector().set(fixPosParentG, force.getPoint()).toOrthogonal(fixVecParentG);
		if (r.getSize() > 0) {
			MutVector cForce = new MutVector().set(force.getForce());
			// Leaves only the tangential part of the force, so that r × cForce lies along the
			// axis.
			cForce.toOrthogonal(r).toOrthogonal(fixVecParentG);

			MutVector cTorque = MutVector.Cross(r, cForce);
			if (cTorque.getSize() > 0) {
				// Caps the force passed to the child by its moment. Example: |cTorque| 2, lever
				// 0.5, weight 4 and moment 2 give nf = 2, so a cForce of size 3 is cut to 2.
				double nf = cTorque.getSize() * fixPointToCenterG.getSize() * child.getWeight() /
						child.getMoment(child.getCenter(), cTorque);

				if (nf < cForce.getSize()) {
					cForce.resize(nf);
				}

				// r is reused as the buffer here, and reversing it gives the parent the opposite
				// reaction of the child's torque.
				MutVector pTorque = r.set(cTorque).reverse();
				return new SplitedTorqueForce(new Force(force.getPoint(), force.getForce()),
						new Force(child.getCenter(), cForce),
						new Torque(pTorque), cTorque);
			}
		}

		// Reached when the force passes through the axis or has no tangential part, so everything
		// stays with the first force.
		return new SplitedTorqueForce(force, null, null, null);
	}

	@Override
	public SplitedTorqueForce splitTorque(Torque torque) {
		// The off-axis component goes to the parent as torque, and the component along the axis
		// goes to the child.
		MutVector tp = new MutVector().set(torque.getTorque()).toOrthogonal(fixVecParentG);
		return new SplitedTorqueForce(null, null,
				new Torque(tp), torque.getTorque().toParallel(fixVecParentG));
	}

	@Override
	public void calcFunction() {
		// The child's rotation rate about the axis drives both the speed loss and the energy cost.
		double speed = Vector.Dot(child.getRotationBuf(), fixVecParentG);
		calcTorque(speed);
	}


	private void calcTorque(double speed) {
		// Loss of speed.
		double v;
		// At zero voltage the motor brakes, pushing against the current speed.
		if(voltage == 0) {
			v = 0 - speed;
		}else {
			v = loss(voltage, speed);
		}
		if(v < -VOLTAGE_CAP2) v = -VOLTAGE_CAP2;
		if(v > VOLTAGE_CAP2)v = VOLTAGE_CAP2;

		// Torque is applied only if the machine supplies the energy. Example: voltage 80 and speed
		// 1 cost 80 × 2 × 0.00055 = 0.088.
		if (machine.useEnergy(Math.abs(voltage) * (1 + Math.abs(speed)) * 0.00055)) {

			// Moment object rotated.
			double m = child.getMoment(fixPosParentG, fixVecParentG);

			// Example: m 10 and internal moment 2 give the parent -0.8 times the torque, while the
			// child gets the full torque.
			MutVector vec = new MutVector().set(fixVecParentG).resize(getPower(v));
			// Set torque.
			// Anti-acceleration to parent.
			parent.addTorque(
					new Torque(new MutVector().set(vec).scale(-(m - getInternalMoment()) / m)));
			// Rotation of armature.
			child.addTorque(new Torque(vec));

			// motor sound
			if(Math.abs(voltage) > 10 && Math.random()<0.01) machine.addEntity(new Sound(SoundEnum.MOTOR,fixPosParentG,(float)Math.abs(voltage/VOLTAGE_CAP)));
		}
	}
	
	public abstract double getInternalMoment();

	/**
	 *
	 * @param voltage
	 * @return rotate power(sign may be reversed)
	 */
	protected abstract double getPower(double voltage);

	/**
	 * Speed loss of the motor
	 * @param voltage
	 * @param speed
	 * @return speed loss
	 */
	protected abstract double loss(double voltage, double speed);
	
	@Override
	protected double getValue() {
		// Maps [0, 2π) to degrees in (-180, 180]. For example, 3π/2 becomes -π/2, which is -90.
		double value = getValueSub();
		return Math.toDegrees(value > Math.PI ? value - Math.PI * 2 : value);
	}
	
	/**
	 * Vector.angle gives unsigned angles, so the angles to both parent axes pick the quadrant.
	 * Example: a child axis at 200° in the parent's x-y plane gives angleX 160° and angleY 110°,
	 * which returns 110° + 90° = 200°.
	 */
	private double getValueSub() {
		getModel().LocalToGlobal(parentXAxisG, Vector.X_AXIS);
		getModel().LocalToGlobal(parentYAxisG, Vector.Y_AXIS);
		child.getModel().LocalToGlobal(childXAxisG, childXAxisL);

		double angleX = Vector.angle(parentXAxisG, childXAxisG);
		double angleY = Vector.angle(parentYAxisG, childXAxisG);

		if (angleX < Math.PI / 2 && angleY < Math.PI / 2) {
			return angleX;
		} else if (angleY < angleX) {
			return angleY + Math.PI / 2;
		} else {
			return Math.PI * 2 - angleX;
		}
	}

	@Override
	protected void setValue(double v) {
		// Clamps to ±VOLTAGE_CAP, so 120 becomes 80 and -95 becomes -80.
		voltage = v > VOLTAGE_CAP ? VOLTAGE_CAP: v < -VOLTAGE_CAP ? -VOLTAGE_CAP : v;
	}

	@Override
	public Vector getConnectionPoint() {
		return fixPosParentG;
	}

	@Override
	public boolean isConnectionFace(int face) {
		// Only faces 4 and 5 link to the child part.
		if (face == 4 || face == 5) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setCollidability() {
		Bound pBound = parent.getBlockModel().getBound();
		Bound cBound = child.getBlockModel().getBound();
		// Each nonzero axis component triggers a test, and each test overwrites the last, so for
		// an oblique axis the last nonzero component decides.
		if (fixVecParentG.getX() != 0) {
			setCollidability(pBound.getMinX(), pBound.getMaxX(), cBound.getMinX(), cBound.getMaxX());
		}
		if (fixVecParentG.getY() != 0) {
			setCollidability(pBound.getMinY(), pBound.getMaxY(), cBound.getMinY(), cBound.getMaxY());
		}
		if (fixVecParentG.getZ() != 0) {
			setCollidability(pBound.getMinZ(), pBound.getMaxZ(), cBound.getMinZ(), cBound.getMaxZ());
		}
	}

	/**
	 * The child collides with the parent only when their ranges overlap by at least 0.2. Example:
	 * with parent 0..1, a child at 0.9..2 does not collide, but a child at 0.7..2 does.
	 */
	private void setCollidability(double pMin, double pMax, double cMin, double cMax) {
		child.setCollidableWithParent(
				!(cMax < pMin + 0.2)
				&& !(cMin > pMax - 0.2));
	}
}
