/*
 * A 3×3 double matrix used for rotation math. It multiplies vectors from either side, transposes,
 * adds in place, multiplies matrices, and turns a rotation matrix back into a rotation vector
 * (unit axis times angle), the reverse of Vector.toRotMat. Every operation returns a new object
 * except add, which changes this matrix.
 */
package net.talbenix.glui.amount;

public final class Matrix {
	private final double[][] a = new double[3][3];
	
	public Matrix(double a00, double a01, double a02, double a10, double a11, double a12, double a20, double a21, double a22) {
		a[0][0] = a00;	a[0][1] = a01;	a[0][2] = a02;
		a[1][0] = a10;	a[1][1] = a11;	a[1][2] = a12;
		a[2][0] = a20;	a[2][1] = a21;	a[2][2] = a22;
	}
	public Matrix() {
		this(0, 0, 0, 0, 0, 0, 0, 0, 0);
	}
	
	/**
	 * Computes M·v with v as a column; fromLeft computes vᵀ·M, which equals the transpose applied
	 * to v.
	 */
	public MutVector fromRight(Vector v) {
		return new MutVector().set(
				(a[0][0] * v.getX()) + (a[0][1] * v.getY()) + (a[0][2] * v.getZ()),
				(a[1][0] * v.getX()) + (a[1][1] * v.getY()) + (a[1][2] * v.getZ()),
				(a[2][0] * v.getX()) + (a[2][1] * v.getY()) + (a[2][2] * v.getZ())
		);
	}
	public MutVector fromLeft(Vector v) {
		return new MutVector().set(
				(a[0][0] * v.getX()) + (a[1][0] * v.getY()) + (a[2][0] * v.getZ()),
				(a[0][1] * v.getX()) + (a[1][1] * v.getY()) + (a[2][1] * v.getZ()),
				(a[0][2] * v.getX()) + (a[1][2] * v.getY()) + (a[2][2] * v.getZ())
		);
	}
	
	public Matrix getTranspose() {
		return new Matrix(a[0][0], a[1][0], a[2][0],
		                  a[0][1], a[1][1], a[2][1],
		                  a[0][2], a[1][2], a[2][2]);
	}
	
	/**
	 * Changes this matrix in place and returns it for chaining; a.length is 3 for both loops
	 * because the matrix is square.
	 */
	public Matrix add(Matrix b) {
		for(int i = 0; i < a.length; i++) {
			for(int j = 0; j < a.length; j++) {
				a[i][j] += b.a[i][j];
			}
		}
		return this;
	}
	
	/**
	 * The skew part M − Mᵀ gives the axis scaled by 2·sinθ, and the trace equals 1 + 2·cosθ.
	 * Example: 90° about z is [0 −1 0; 1 0 0; 0 0 1], so wz = 2, n = (0,0,1), cos = 0, sin = 1,
	 * and the result is (0, 0, π/2).
	 */
	public MutVector toRotVec() {
		double wx = a[2][1] - a[1][2], wy = a[0][2] - a[2][0], wz = a[1][0] - a[0][1];
		if(wx == 0 && wy == 0 && wz == 0) {
			// Symmetric matrix: no turn (trace 3) or a half-turn (trace -1).
			if(a[0][0] + a[1][1] + a[2][2] > 1) return new MutVector().set(0, 0, 0);
			return halfTurnRotVec();
		}
		MutVector v = new MutVector().set(wx, wy, wz).resize(1);
		double cos = (a[0][0] + a[1][1] + a[2][2] - 1) * 0.5;
		double nx = v.getX(), ny = v.getY(), nz = v.getZ();
		double sin;
		// sin is recovered from the off-diagonal entry a[k][j] = nk·nj·(1−cos) + ni·sin, dividing
		// by the largest axis component to keep the divisor far from zero.
		if(abs(nx) > abs(ny) && abs(nx) > abs(nz)) {
			sin = (a[2][1] + nz * ny * (cos - 1)) / nx;
		}else if(abs(ny) > abs(nz)) {
			sin = (a[0][2] + nx * nz * (cos - 1)) / ny;
		}else {
			sin = (a[1][0] + ny * nx * (cos - 1)) / nz;
		}
		// atan2 keeps the angle within (−π, π], with its sign taken from sin.
		return v.scale(Math.atan2(sin, cos));
	}
	
	/**
	 * Standard row-by-column product a·b; as a rotation, b is applied first.
	 */
	public static Matrix product(Matrix a, Matrix b) {
		return new Matrix(a.a[0][0] * b.a[0][0] + a.a[0][1] * b.a[1][0] + a.a[0][2] * b.a[2][0],
		                  a.a[0][0] * b.a[0][1] + a.a[0][1] * b.a[1][1] + a.a[0][2] * b.a[2][1],
		                  a.a[0][0] * b.a[0][2] + a.a[0][1] * b.a[1][2] + a.a[0][2] * b.a[2][2],
		                  a.a[1][0] * b.a[0][0] + a.a[1][1] * b.a[1][0] + a.a[1][2] * b.a[2][0],
		                  a.a[1][0] * b.a[0][1] + a.a[1][1] * b.a[1][1] + a.a[1][2] * b.a[2][1],
		                  a.a[1][0] * b.a[0][2] + a.a[1][1] * b.a[1][2] + a.a[1][2] * b.a[2][2],
		                  a.a[2][0] * b.a[0][0] + a.a[2][1] * b.a[1][0] + a.a[2][2] * b.a[2][0],
		                  a.a[2][0] * b.a[0][1] + a.a[2][1] * b.a[1][1] + a.a[2][2] * b.a[2][1],
		                  a.a[2][0] * b.a[0][2] + a.a[2][1] * b.a[1][2] + a.a[2][2] * b.a[2][2]);
	}
	
	public String toString() {
		return String.format("%.2f %.2f %.2f\n%.2f %.2f %.2f\n%.2f %.2f %.2f",
				a[0][0], a[0][1], a[0][2],
				a[1][0], a[1][1], a[1][2],
				a[2][0], a[2][1], a[2][2]);
	}
	
	private static double abs(double a) { return a >= 0 ? a : -a; }
	
	/**
	 * Half-turn: M = 2nn^T - I, so the axis comes from the largest diagonal entry.
	 */
	private MutVector halfTurnRotVec() {
		int i = 0;
		if(a[1][1] > a[i][i]) i = 1;
		if(a[2][2] > a[i][i]) i = 2;
		double ni = Math.sqrt((a[i][i] + 1) * 0.5);
		double[] n = new double[3];
		for(int j = 0; j < 3; j++) {
			n[j] = j == i ? ni : (a[i][j] + a[j][i]) / (4 * ni);
		}
		return new MutVector().set(n[0], n[1], n[2]).scale(Math.PI);
	}
}
