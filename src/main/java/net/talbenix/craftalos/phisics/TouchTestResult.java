/*
 * Wraps a TouchInfo from a shape contact test and turns it into a TouchConstraint. It drops
 * shallow own-structure overlaps and separating contacts. It then picks a target normal speed from
 * half the approach speed or a depth penalty.
 */
package net.talbenix.craftalos.phisics;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Shape;
import net.talbenix.glui.model.utils.TouchInfo;

public class TouchTestResult {

	private final TouchInfo touch;

	/**
	 * TouchInfoのshapeAのオーナーを返します
	 */
	public WorldObject getObjectA() {
		return (WorldObject) touch.getShapeA().getOwner();
	}

	/**
	 * TouchInfoのshapeBのオーナーを返します
	 */
	public WorldObject getObjectB() {
		return (WorldObject) touch.getShapeB().getOwner();
	}

	/**
	 * TouchInfoのshapeAを返します
	 */
	public Shape getShapeA() {
		return touch.getShapeA();
	}

	/**
	 * TouchInfoのshapeBを返します
	 */
	public Shape getShapeB() {
		return touch.getShapeB();
	}

	/**
	 * TouchInfoのvecを返します
	 */
	public Vector getVec() {
		return touch.getVec();
	}

	/**
	 * TouchInfoのposを返します
	 */
	public Vector getPos() {
		return touch.getPos();
	}

	TouchTestResult(TouchInfo touch) {
		this.touch = touch;
	}

	/**
	 * Copies the contact with the shapes swapped and the normal reversed; the position is copied
	 * unchanged.
	 */
	public TouchTestResult getRevClone() {
		return new TouchTestResult(new TouchInfo(new MutVector().set(getPos()),
				new MutVector().set(getVec()).reverse(), touch.getShapeB(), touch.getShapeA()));
	}

	@Override
	public TouchTestResult clone() {
		return new TouchTestResult(new TouchInfo(new MutVector().set(getPos()),
				new MutVector().set(getVec()), touch.getShapeA(), touch.getShapeB()));
	}

	/**
	 * @param domestic 判定対象が同ドメインか否か
	 * @return 押し出すべき大きさ-1の時は押し出し不要
	 */
	private double getDepth(boolean domestic) {
		double depth = getVec().getSize();
		// For own-structure contacts, depth under 0.05 is ignored and 0.05 to 0.1 is remapped to 0
		// to 0.1, so 0.08 becomes 0.06.
		if (domestic) { // 固有当たり判定なら基準を嚙める
			if (depth < 0.05) {
				depth = -1;
			} else if (depth < 0.1) {
				depth = (depth - 0.05) * 2;
			}
		}
		return depth;
	}

	/**
	 * 衝突情報から制約情報を出します
	 * @param domestic 浸透による衝突か否か
	 * @return 制約情報
	 */
	TouchConstraint getTouchConstraint(boolean domestic) {
		double depth = getDepth(domestic);
		if (depth < 0) {
			return null;
		}
		// Must come after getDepth, which reads the vector's size; the dot product below uses the
		// vector after resize(1).
		touch.resize(1);

		Vector n = getVec();
		Vector vVA = getObjectA().getMove(getPos());
		Vector vVB = getObjectB().getMove(getPos());
		MutVector rv = new MutVector().set(vVB, vVA);// 速度差

		double relative = Vector.Dot(rv, n);// 法線方向の相対速度
		if (relative > 0.005) {// ほとんど接触しようかという状況ですでに離れようとしている
			return null;
		}

		double dv = -0.5 * relative;// 半反発
		// For example depth 0.5 gives a penalty of 0.225+0.075 = 0.3, doubled to 0.6 for
		// own-structure contacts; dv is raised to it if smaller.
		if (dv < getPenaltySpeed(depth) * (domestic ? 2 : 1)) {
			dv = getPenaltySpeed(depth) * (domestic ? 2 : 1);
		}

		rv.toOrthogonal(n);// 法線に直交な方向の相対速度を絶対値的に
		// The contact counts as static when the tangential relative speed is under 0.25.
		TouchConstraint c = new TouchConstraint(this, rv.getSize() < 0.25, dv);
		return c;
	}

	private static double getPenaltySpeed(double depth) {
		return depth * 0.45 + depth * depth * 0.30;
	}
}
