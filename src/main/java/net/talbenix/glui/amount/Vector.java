/*
 * A read-only view of a 3D vector, with shared constants and static helpers for dot product,
 * angles, direction tests and axis-angle to rotation matrix conversion. equals and hashCode
 * compare components rounded to thousandths, while compareTo compares lengths only. So compareTo
 * can return 0 for vectors that are not equal.
 */
package net.talbenix.glui.amount;

public abstract class Vector implements Comparable<Vector>, FastSerializable {

	private static final double E_RANGE = 0.0001;
	/**
	 * The constants are MutVector instances exposed only as Vector.
	 */
	public static final Vector X_AXIS = new MutVector().set(1, 0, 0);
	public static final Vector Y_AXIS = new MutVector().set(0, 1, 0);
	public static final Vector Z_AXIS = new MutVector().set(0, 0, 1);
	public static final Vector ZERO = new MutVector().set(0, 0, 0);
	
	public abstract double getX();
	public abstract double getY();
	public abstract double getZ();
	public abstract double getSize();
	
	/**
	 * Squared distance, which avoids a square root.
	 */
	public final double getDistS(Vector v) {
		return pow(getX() - v.getX()) + pow(getY() - v.getY()) + pow(getZ() - v.getZ());
	}
	
	private static final double pow(double d) { return d * d; }
	private static final double min(double a, double b) { return a < b ? a : b; }
	private static final double max(double a, double b) { return a > b ? a : b; }
	
	/**
	 * ベクトル a と b の内積を返す。
	 */
	public static double Dot(Vector a, Vector b) {
		return a.getX() * b.getX() + a.getY() * b.getY() + a.getZ() * b.getZ();
	}
	public static double angle(Vector a, Vector b) {
		double size = a.getSize() * b.getSize();
		if(size == 0) return 0;
		double dot = Dot(a, b) / size;
		// Clamping keeps rounding error from pushing the cosine past ±1, where acos would return
		// NaN; if either vector is zero, the result is 0.
		return Math.acos(min(max(dot, -1), 1));
	}
	
	/**
	 * ベクトル a を b に回す。
	 * @param v 回った方向が正回転かどうかの基準軸。つまり、v 軸を中心とした a の b への回転の角度を返す。
	 * @return v から見て正回転なら正値、負回転なら負値。
	 */
	public static double angle(Vector a, Vector b, Vector v) {
		double angle = angle(a, b);
		// The sign comes from whether a×b points along v or against it.
		return Dot(MutVector.Cross(a, b), v) < 0 ? -angle : angle;
	}
	public static boolean sameDirection(Vector a, Vector b) {
		if(a == b) return true;
		// a·b equals |a||b| only when the angle is 0. The tolerance is absolute, and a zero vector
		// counts as matching any direction.
		double f = Dot(a, b) - (a.getSize() * b.getSize());
		return isZero(f);
	}
	
	protected static boolean isZero(double d) {
		return -E_RANGE < d && d < E_RANGE;
	}
	
	public Matrix toRotMat() {
		// The direction is the axis and the length is the angle in radians; a zero vector gives
		// the identity. Example: (0,0,π/2) gives [0 −1 0; 1 0 0; 0 0 1].
		if(getSize() == 0) return new Matrix(1, 0, 0, 0, 1, 0, 0, 0, 1);
		double nx = getX() / getSize();
		double ny = getY() / getSize();
		double nz = getZ() / getSize();
		double cos = Math.cos(getSize());
		double sin = Math.sin(getSize());
		return new Matrix(nx * nx * (1 - cos) + cos, nx * ny * (1 - cos) - nz * sin, nx * nz * (1 - cos) + ny * sin,
		                  ny * nx * (1 - cos) + nz * sin, ny * ny * (1 - cos) + cos, ny * nz * (1 - cos) - nx * sin,
		                  nz * nx * (1 - cos) - ny * sin, nz * ny * (1 - cos) + nx * sin, nz * nz * (1 - cos) + cos);
	}
	
	/**
	 * ベクトルの値を比較する。小数点以下3桁でまとめられる。
	 */
	@Override
	public final boolean equals(Object o) {
		if(o == null || !(o instanceof Vector)) return false;
		Vector v = (Vector)o;
		// Components equal after scaling by 1000 and rounding: 0.0004 and 0 are equal, while
		// 0.0005 rounds to 1 and is not equal to 0.
		if(Math.round(getX()*1000) == Math.round(v.getX()*1000) &&
		   Math.round(getY()*1000) == Math.round(v.getY()*1000) &&
		   Math.round(getZ()*1000) == Math.round(v.getZ()*1000)) return true;
		return false;
	}
	public final int hashCode() {
		int result = 1;
		// Hashes the same rounded values that equals compares, so equal vectors always hash alike;
		// the long from Math.round is widened to double here.
		long bits = Double.doubleToLongBits(Math.round(getX()*1000)); result = 31 * result + (int)(bits ^ bits >>> 32);
		         bits = Double.doubleToLongBits(Math.round(getY()*1000)); result = 31 * result + (int)(bits ^ bits >>> 32);
		         bits = Double.doubleToLongBits(Math.round(getZ()*1000)); result = 31 * result + (int)(bits ^ bits >>> 32);
		return result;
	}
	
	@Override
	public final int compareTo(Vector v) {
		// Orders by length alone, so opposite vectors compare as 0.
		return Double.compare(getSize(), v.getSize());
	}
	public final String toString() {
		return String.format("(%.2f, %.2f, %.2f)", getX(), getY(), getZ());
	}
}
