/*
 * A motorised hinge between a parent part and a child part, turning about the block's local Z axis
 * at the centre of its z=0 face. calcFixPoint must run first each step: it refreshes the global
 * anchor, axis and radial arm that the other methods read. On its first call it also freezes the
 * anchor, axis and parent X axis in the child's frame. splitForce and splitTorque decide which
 * share of a load passes across the hinge. keepConnection limits the child to spinning about the
 * axis while keeping its anchor on the parent's, and calcFunction turns the voltage from setValue
 * into torque on both parts.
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

public class MotorBlock extends ConnectionBlock {
	// 制限電圧は0から V     0毎秒角速度の場合はVを出力。Vより大きいW毎秒角速度の場合の出力は0 にする。
	private static final double VOLTAGE_CAP = 80;
	// 電池リミット
	private static final double VOLTAGE_CAP2 = 100;
	// 角速度あたりの電圧損失
	private static final double SPEED_VALTAGE_RATE = 100;
	// 角速度の4乗*この値をそのまま電圧の損失にする。
	private static final double SPEED_LOSS_RATE = 7500;
	// POWER_RATE 出力損失
	private static final double POWER_RATE = 0.8999999999999999;
	// 内部モーメント kgm^2
	public static final double INTERNAL_MOMENT = 5 * 100;
	private static final float[] SHAPE = { 0, 2, 0, 2, 2, 0, 2, 2, 2, 0, 2, 2, 0, 0, 0, 2, 0, 0, 2, 0, 2, 0, 0, 2 };
	private static final Vector FIX_POS_PARENT_L = new MutVector().set(1, 1, 0);
	private static final Vector FIX_VEC_PARENT_L = Vector.Z_AXIS;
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

	public MotorBlock(Machine machine,String ident, Part parent, Part child) {
		super(machine,ident, parent, child);
		setModel(new BoxShape(SHAPE, TextureEnum.FUNCTIONAL.getAsInfo()));
		((BoxShape) getModel()).setTex(4, TextureEnum.FUNCTIONAL_MOTOR.getAsInfo());
		((BoxShape) getModel()).setTex(5, TextureEnum.FUNCTIONAL_MOTOR.getAsInfo());
		setCenterLocal(new MutVector().set(1, 1, 1));
		setTensor(PhysicsObject.getBoxTensor(2, 2, 2, getWeight()));
	}

	@Override
	public String getPrefix() {
		return "MOTOR_";
	}

	@Override
	public int getWeight() {
		return 5;
	}

	@Override
	public double getInitialEndurance() {
		return 4;
	}

	@Override
	public Connection.SplitedTorqueForce splitForce(Force force) {
		// r is the arm from the anchor to the force point with its along-axis part removed; a
		// force on the axis line gives r of size 0 and passes nothing through.
		MutVector r = new MutVector().set(fixPosParentG, force.getPoint()).toOrthogonal(fixVecParentG);
		if (r.getSize() > 0) {
			MutVector bufF = new MutVector().set(force.getForce());
			// Only the tangential part, orthogonal both to the arm and to the axis, can turn the
			// child.
			bufF.toOrthogonal(r).toOrthogonal(fixVecParentG);
			MutVector torque = MutVector.Cross(r, bufF);
			MutVector pTorque = null;
			if (torque.getSize() > 0) {
				// nf caps the tangential force at |torque|·|arm to child center|·child weight /
				// child moment about its center; r is then reused to hold the reversed torque for
				// the parent.
				double nf = torque.getSize() * fixPointToCenterG.getSize() * child.getWeight() / child.getMoment(child.getCenter(), torque);
				if (nf < bufF.getSize()) {
					bufF.resize(nf);
				}
				pTorque = r.set(torque).reverse();
			} else {
				torque = null;
			}
			return new Connection.SplitedTorqueForce(force, new Force(child.getCenter(), bufF), pTorque, torque);
		}
		return new Connection.SplitedTorqueForce(force, null, null, null);
	}

	@Override
	public Connection.SplitedTorqueForce splitTorque(MutVector torque) {
		// Copy first: toParallel changes torque itself, leaving only its along-axis part for the
		// fourth slot, while the across-axis part goes in the third.
		MutVector tp = new MutVector().set(torque).toOrthogonal(fixVecParentG);
		return new Connection.SplitedTorqueForce(null, null, tp, torque.toParallel(fixVecParentG));
	}

	@Override
	public void keepConnection() {
		// Only the child's spin about the hinge axis survives; the child anchor, turned by that
		// angle about the child center, is then moved back onto the parent anchor.
		double size = Vector.Dot(child.getRotationBuf(), fixVecParentG);
		child.setRotationBuf(new MutVector().set(fixVecParentG).resize(size));
		MutVector buf = new MutVector().set(fixPosChildG).rotate(child.getCenter(), fixVecParentG, size);
		child.setMoveBuf(buf.set(buf, fixPosParentG));
	}

	@Override
	public void calcFunction() {
		double size = Vector.Dot(child.getRotationBuf(), fixVecParentG);
		calcTorque(size);
	}

	private void calcTorque(double size) {
		double v;
		// With zero voltage the output is -size, a drag proportional to spin speed instead of
		// drive.
		if (voltage != 0) {
			v = loss(size);
		} else {
			v = -size;
		}
		if (v < -VOLTAGE_CAP2) {
			v = -VOLTAGE_CAP2;
		}
		if (v > VOLTAGE_CAP2) {
			v = VOLTAGE_CAP2;
		}
		// Energy per call is |voltage|·(1+|spin|)·0.00055, and torque is applied only if the
		// machine grants it.
		if (machine.useEnergy(Math.abs(voltage) * (1+Math.abs(size)) * 0.00055)) {
			double m = child.getMoment(fixPosParentG, fixVecParentG);
			MutVector vec = new MutVector().set(fixVecParentG).resize(v * POWER_RATE);
			// The child gets the full torque along the axis, and the parent gets it reversed and
			// scaled by (m − INTERNAL_MOMENT)/m, with m the child's moment about the hinge; m =
			// 1000 gives a factor of −0.5.
			parent.addTorque(new MutVector().set(vec).scale(-(m - INTERNAL_MOMENT) / m));
			child.addTorque(vec);
			// Above 10 volts, about one call in a hundred emits a sound whose volume is
			// |voltage|/80.
			if (Math.abs(voltage) > VOLTAGE_CAP / 8 && Math.random() < 0.01) {
				machine.addEntity(new Sound(SoundEnum.MOTOR,fixPosParentG,(float) Math.abs(voltage / VOLTAGE_CAP)));
			}
		}
	}

	/**
	 * Example: voltage 80 and speed 0.2 give loss2 = 80 − 0.0016·7500 = 68, minus 0.2·100 = 48.
	 */
	private double loss(double speed) {
		return loss2(speed) - speed * SPEED_VALTAGE_RATE;
	}

	private double loss2(double speed) {
		// The speed⁴ term only shrinks the magnitude toward 0; it never flips the sign of voltage.
		return Math.signum(voltage) * Math.max(Math.abs(voltage) - speed * speed * speed * speed * SPEED_LOSS_RATE, 0);
	}

	@Override
	public void calcFixPoint() {
		getModel().LocalToGlobalCoord(fixPosParentG, FIX_POS_PARENT_L);
		getModel().LocalToGlobal(fixVecParentG, FIX_VEC_PARENT_L);
		// On the first call only, the parent's anchor, axis and X axis are recorded in the child's
		// frame so later calls follow the child as it turns.
		if (fixVecChildL == null || fixPosChildL == null) {
			MutVector tmpPos = new MutVector();
			MutVector tmpVec = new MutVector();
			child.getModel().GlobalToLocalCoord(tmpPos, fixPosParentG);
			child.getModel().GlobalToLocal(tmpVec, fixVecParentG);
			fixPosChildL = tmpPos;
			fixVecChildL = tmpVec;
			getModel().LocalToGlobal(parentXAxisG, Vector.X_AXIS);
			MutVector tmpXAxis = new MutVector();
			child.getModel().GlobalToLocal(tmpXAxis, parentXAxisG);
			childXAxisL = tmpXAxis;
		}
		child.getModel().LocalToGlobalCoord(fixPosChildG, fixPosChildL);
		child.getModel().LocalToGlobal(fixVecChildG, fixVecChildL);
		fixPointToCenterG.set(fixPosParentG, child.getCenter()).toOrthogonal(fixVecParentG);
	}

	private double getValueSub() {
		getModel().LocalToGlobal(parentXAxisG, Vector.X_AXIS);
		getModel().LocalToGlobal(parentYAxisG, Vector.Y_AXIS);
		child.getModel().LocalToGlobal(childXAxisG, childXAxisL);
		double angleX = Vector.angle(parentXAxisG, childXAxisG);
		double angleY = Vector.angle(parentYAxisG, childXAxisG);
		// Maps the turn of the child's recorded X axis into [0, 2π) from its angles to the
		// parent's X and Y: at 120° angleY is 30°, giving 30° + 90°; at 250° angleX is 110° and
		// angleY 160°, giving 360° − 110°.
		if (angleX < Math.PI / 2 && angleY < Math.PI / 2) {
			return angleX;
		} else if (angleY < angleX) {
			return angleY + Math.PI / 2;
		} else {
			return Math.PI * 2 - angleX;
		}
	}

	@Override
	protected double getValue() {
		double value = getValueSub();
		// Angles above π become negative, so 250° reads as −110°.
		return Math.toDegrees((value > Math.PI) ? value - Math.PI * 2 : value);
	}

	@Override
	protected void setValue(double v) {
		// Voltage is clamped to ±80, inside the ±100 output clamp.
		if (v > VOLTAGE_CAP) {
			voltage = VOLTAGE_CAP;
		} else if (v < -VOLTAGE_CAP) {
			voltage = -VOLTAGE_CAP;
		} else {
			voltage = v;
		}
	}

	@Override
	public Vector getConnectionPoint() {
		return fixPosParentG;
	}

	@Override
	public boolean isConnectionFace(int face) {
		return face == 4 || face == 5;
	}

	@Override
	public void setCollidability() {
		Bound pBound = parent.getBlockModel().getBound();
		Bound cBound = child.getBlockModel().getBound();
		// Each nonzero axis component calls the helper again, so when the axis is not aligned with
		// a world axis the last of X, Y, Z decides.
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

	private void setCollidability(double pMin, double pMax, double cMin, double cMax) {
		// Parent and child stay collidable only if their extents along that axis overlap by more
		// than 0.2; parent 0..4 and child 3.9..6 overlap by 0.1, so 3.9 > 3.8 turns collision off.
		child.setCollidableWithParent(!(cMax < pMin + 0.2) && !(cMin > pMax - 0.2));
	}
}
