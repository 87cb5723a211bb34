/*
 * A mutable 3D vector; its setters and most operations change this instance and return it for
 * chaining. The length is cached in size, with −1 meaning stale: set(x,y,z) marks it stale,
 * getSize recomputes lazily, and resize and scale update the cache directly. setOnly leaves the
 * cache alone, so it is used only where the length is kept or fixed afterwards. Serialization
 * stores the three components as floats, so a round trip drops them to float precision.
 */
package net.talbenix.glui.amount;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class MutVector extends Vector implements Serializable {
	private static final long serialVersionUID = 2L;
	
	/**
	 * All fields are transient; writeObject and readObject stream the components by hand.
	 */
	private transient double x, y, z;
	/**
	 * −1 marks the cache as stale; a real length is never negative.
	 */
	private transient double size;
	
	/**
	 * ベクトルを設定
	 */
	public MutVector set(double x, double y, double z) {
		setOnly(x, y, z);
		this.size = -1;
		return this;
	}
	/**
	 * ベクトルを設定、長さの再計算なし
	 */
	private void setOnly(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	/**
	 * 長さの再計算
	 */
	private void setSize() {
		size = Math.sqrt(getX()*getX() + getY()*getY() + getZ()*getZ());
	}
	/**
	 * ベクトルを設定
	 */
	public MutVector set(Vector original) {
		setOnly(original.getX(), original.getY(), original.getZ());
		// Copies the original's length, which its getSize computes first if stale.
		size = original.getSize();
		return this;
	}
	/**
	 * 始点に対する終点のベクトルを設定
	 */
	public MutVector set(Vector start, Vector end) {
		return set(end.getX() - start.getX(), end.getY() - start.getY(), end.getZ() - start.getZ());
	}
	
	@Override
	public double getX() { return x; }
	@Override
	public double getY() { return y; }
	@Override
	public double getZ() { return z; }
	@Override
	public double getSize() {
		if(size == -1) setSize();
		return size;
	}
	
	public MutVector add(Vector v) { return set(getX() + v.getX(), getY() + v.getY(), getZ() + v.getZ()); }
	public MutVector add(Vector v, double rate) { return set(getX() + v.getX() * rate, getY() + v.getY() * rate, getZ() + v.getZ() * rate); }
	/**
	 * このベクトルの長さを指定された値にする
	 */
	public MutVector resize(double size) {
		// A zero-length vector has no direction, so it is returned unchanged. A negative size
		// flips the direction and caches the absolute value: (3,4,0) with resize(−10) gives scale
		// −2, (−6,−8,0) and size 10.
		if(getSize() == 0) return this;
		double scale = size / getSize();
		setOnly(getX() * scale, getY() * scale, getZ() * scale);
		this.size = size > 0 ? size : -size;
		return this;
	}
	/**
	 * このベクトルの成分を指定された数分スケーリング
	 */
	public MutVector scale(double scale) {
		setOnly(getX() * scale, getY() * scale, getZ() * scale);
		// The cached length scales by |scale|, so 5 with scale −2 becomes 10; a stale cache stays
		// −1.
		if(size != -1) size = scale > 0 ? size * scale : -size * scale;
		return this;
	}
	/**
	 * 符号を反転、それぞれの値を0軸の対称な位置に移動
	 */
	public MutVector reverse() {
		// Negating keeps the length, so the cache stays valid.
		setOnly(-getX(), -getY(), -getZ());
		return this;
	}
	/**
	 * 各成分が小数なら、最も近い整数に丸める
	 */
	public MutVector round() {
		return set(Math.round(getX()), Math.round(getY()), Math.round(getZ()));
	}
	/**
	 * このベクトルを、v ベクトルに平行になるよう、長さを v 方向への射影の長さとする。
	 * @param v 平行にさせる対象のベクトル。
	 */
	public MutVector toParallel(Vector v) {
		// The projection length is signed; a negative value makes resize point the result against
		// v. Example: (1,2,0) onto (3,0,0) gives 3/3 = 1, so (1,0,0).
		double size = Dot(this, v) / v.getSize();
		return set(v).resize(size);
	}
	/**
	 * このベクトルを、v ベクトルに直行になるよう変化させる。
	 * 具体的には、このベクトルの、v ベクトルに対しての平行成分を打ち消す。
	 * @param v 直行させる対象のベクトル。
	 */
	public MutVector toOrthogonal(Vector v) {
		if(v.getSize() == 0) return this;
		// Subtracts (this·v / |v|²)·v, the component along v.
		return add(v, -Dot(this, v) / (v.getSize() * v.getSize()));
	}
	/**
	 * このベクトルを、原点を中心にして、的ベクトルを軸として角度だけ回転する。
	 * @param axis 回転の軸になるベクトル。長さは問わない。
	 * @param angle 回転させる角度。正の値は右回りになる。
	 */
	public MutVector rotate(Vector axis, double angle) {
		// Normalizes a copy, so the caller's axis is left unchanged.
		if(axis.getSize() != 1)
			axis = new MutVector().set(axis).resize(1);
		double c = Math.cos(angle);
		double s = Math.sin(angle);
		
		double x = (c + axis.getX() * axis.getX() * (1 - c)) * getX() + (axis.getX() * axis.getY() * (1 - c) - axis.getZ() * s) * getY() + (axis.getX() * axis.getZ() * (1 - c) + axis.getY() * s) * getZ(),
			   y = (axis.getY() * axis.getX() * (1 - c) + axis.getZ() * s) * getX() + (c + axis.getY() * axis.getY() * (1 - c)) * getY() + (axis.getY() * axis.getZ() * (1 - c) - axis.getX() * s) * getZ(),
			   z = (axis.getZ() * axis.getX() * (1 - c) - axis.getY() * s) * getX() + (axis.getZ() * axis.getY() * (1 - c) + axis.getX() * s) * getY() + (c + axis.getZ() * axis.getZ() * (1 - c)) * getZ();
		// Rotation about the origin keeps the length, so setOnly keeps the cache.
		setOnly(x, y, z);
		return this;
	}
	/**
	 * このベクトルを、指定された点を中心にして、的ベクトルを軸として角度だけ回転する。
	 * @param center 回転の中心点。
	 * @param axis 回転の軸になるベクトル。長さは問わない。
	 * @param angle 回転させる角度。正の値は右回りになる。
	 */
	public MutVector rotate(Vector center, Vector axis, double angle) {
		setOnly(getX() - center.getX(), getY() - center.getY(), getZ() - center.getZ());
		rotate(axis, angle);
		set(getX() + center.getX(), getY() + center.getY(), getZ() + center.getZ());
		return this;
	}
	
	/**
	 * ベクトル a と b の外積を新しいベクトルとして返す。
	 */
	public static MutVector Cross(Vector a, Vector b) {
		return new MutVector().set(
				a.getY() * b.getZ() - a.getZ() * b.getY(),
				a.getZ() * b.getX() - a.getX() * b.getZ(),
				a.getX() * b.getY() - a.getY() * b.getX()
		);
	}
	
	/**
	 * 点 a と b を結ぶ線分上の点を返す。
	 * @param a 問う対象となる点1つ目。
	 * @param b 問う対象となる点2つ目。
	 * @param rateA aから何割の位置にあるか。
	 * @param rateB bから何割の位置にあるか。
	 * @return a, b を結ぶ線分上の点のベクトル。
	 */
	public static MutVector iDivision(Vector a, Vector b, double rateA, double rateB) {
		// Each point is weighted by the other's rate, and rateA + rateB must be nonzero: rateA =
		// 1, rateB = 3 gives a + (b − a)/4, a quarter of the way from a.
		double x = (a.getX() * rateB + b.getX() * rateA) / (rateA + rateB);
		double y = (a.getY() * rateB + b.getY() * rateA) / (rateA + rateB);
		double z = (a.getZ() * rateB + b.getZ() * rateA) / (rateA + rateB);
		return new MutVector().set(x, y, z);
	}
	
	/**
	 * ランダム
	 * @return 長さ、方向ともにランダムなベクトル
	 */
	public static MutVector random() {
		// Each component lies in [−0.5, 0.5), so the length is at most about 0.866.
		return new MutVector().set(Math.random() - 0.5, Math.random() - 0.5, Math.random() - 0.5);
	}
	
	/**
	 * defaultWriteObject writes no fields here because all are transient; the three components
	 * follow as floats.
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();
		write(s);
	}
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		read(s);
	}
	
	@Override
	public void read(ObjectInputStream s) throws IOException {
		set(s.readFloat(), s.readFloat(), s.readFloat());
	}
	@Override
	public void write(ObjectOutputStream s) throws IOException {
		s.writeFloat((float)getX());
		s.writeFloat((float)getY());
		s.writeFloat((float)getZ());
	}
}
