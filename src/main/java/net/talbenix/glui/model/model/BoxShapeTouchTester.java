/*
 * Finds contacts between two right-angled BoxShapes from their global corners, using one triangle
 * per side. testShape first pushes each box's corners against the other box. Only when no corner
 * produced a contact are the edges of each box intersected with the other box's sides. Every
 * contact is appended to the caller's list as a TouchInfo holding a position, a displacement
 * vector and the two shapes. When the roles are swapped, the rev flag restores the original shape
 * order and reverses the vector.
 */
package net.talbenix.glui.model.model;

import java.util.Arrays;
import java.util.Collection;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Face;
import net.talbenix.glui.model.utils.Bound;
import net.talbenix.glui.model.utils.TouchInfo;

public class BoxShapeTouchTester {
	private static final double MIN_SIZE = 0.005;
	private static final double MIN_SIZE_EDGE = 0.05;

	/**
	 * Each row is one box edge: two corner indexes, then the two sides meeting there. Sides are
	 * numbered as in testEdge, where side k is triangle 2k of getFacesArray.
	 */
	private static final int[][] EDGES = new int[][]{
			{0, 1, 0, 2},
			{1, 2, 0, 3},
			{2, 3, 0, 4},
			{3, 0, 0, 5},
			{0, 4, 5, 2},
			{1, 5, 2, 3},
			{2, 6, 3, 4},
			{3, 7, 4, 5},
			{4, 5, 1, 2},
			{5, 6, 1, 3},
			{6, 7, 1, 4},
			{7, 4, 1, 5}
	};

	public static void testShape(BoxShape a, BoxShape b, Collection<TouchInfo> list){

		boolean collide = false;
		// The test call comes before collide in the ||, so both directions always run even after
		// the first finds a contact.
		collide = testVertices(a, b, list, false) || collide;
		collide = testVertices(b, a, list, true) || collide;

		// 頂点同士の衝突がない場合辺での衝突があるかを調べる
		if (!collide){
			testEdges(a, b, list, false);
			testEdges(b, a, list, true);
		}
	}

	private static void testEdges(BoxShape a, BoxShape b, Collection<TouchInfo> list, boolean rev){
		// One bound is reset and reused for each edge. The edge's bounding box must overlap b's
		// bound before the exact test runs.
		Bound bound = new Bound();
		for (int i = 0; i < EDGES.length; i++){
			Vector p1 = a.getVertexGlobal()[EDGES[i][0]];
			Vector p2 = a.getVertexGlobal()[EDGES[i][1]];
			bound.reset();
			bound.set(p1);
			bound.set(p2);
			if (b.getBound().crossing(bound)) {
				testEdge(p1, p2, a, b, list, rev);
			}
		}
	}

	private static void testEdge(Vector ap1, Vector ap2, BoxShape a, BoxShape b, Collection<TouchInfo> list, boolean rev){
		Vector av = new MutVector().set(ap1, ap2);
		MutVector[] faces = new MutVector[6];
		int cnt = 0;
		// それぞれの面について交点を計算
		for (int i = 0; i < 6; i++){
			// Side k of b is tested through its first triangle; inRect treats it as the full
			// rectangle spanned from corner B.
			faces[i] = testEdgeFace(ap1, av, b.getFacesArray()[i * 2]);
			if (faces[i] != null){
				cnt++;
			}
		}

		// 辺同士の判定
		for (int i = 0; i < EDGES.length; i++){
			// If the edge crosses both sides next to one of b's edges, the contact is taken
			// between the two edge lines. Only the first such edge is reported.
			if (faces[EDGES[i][2]] != null && faces[EDGES[i][3]] != null){
				MutVector[] v = edgeDist(ap1, ap2, b.getVertexGlobal()[EDGES[i][0]], b.getVertexGlobal()[EDGES[i][1]]);
				if (rev){
					// The vector runs from the foot on a's edge line to the foot on b's edge line.
					list.add(new TouchInfo(v[1], v[0].reverse(), b, a));
				}else{
					list.add(new TouchInfo(v[1], v[0], a, b));
				}
				return;
			}
		}

		// 点と面の交点あり
		if (cnt >= 2){
			for (int i = 0; i < 6; i++){
				if (faces[i] != null){
					MutVector v = distPosFace(faces[i], b.getFacesArray()[i * 2]);
					if (v.getSize() > MIN_SIZE_EDGE) { // 辺が完全に接触している場合は除外
						if (rev) {
							list.add(new TouchInfo(faces[i], v.reverse(), b, a));
						} else {
							list.add(new TouchInfo(faces[i], v, a, b));
						}
					}
				}
			}
		}
	}

	/**
	 * 点から面の辺への最短の垂線を求める
	 * @param pos 点
	 * @param face 面
	 * @return 垂線
	 */
	private static MutVector distPosFace(Vector pos, Face face){
		// Builds four candidates from pos toward corners A and C, each reduced by toParallel
		// against BA or BC, and returns the shortest.
		Vector va = new MutVector().set(face.getB(), face.getA());
		Vector vc = new MutVector().set(face.getB(), face.getC());
		MutVector[] v = new MutVector[]{
				new MutVector().set(pos, face.getA()).toParallel(va),
				new MutVector().set(pos, face.getA()).toParallel(vc),
				new MutVector().set(pos, face.getC()).toParallel(va),
				new MutVector().set(pos, face.getC()).toParallel(vc)
		};
		return Arrays.stream(v).min((a, b) -> Double.compare(a.getSize(), b.getSize())).get();
	}


	private static MutVector testEdgeFace(Vector p1, Vector v, Face face){
		// dist is the perpendicular from p1 to the side's plane.
		MutVector dist = new MutVector().set(p1, face.getB()).toParallel(face.getNormal());
		// k is the fraction along the edge where it meets the plane. For example, p1 lying 2 above
		// the plane with v 4 long straight down gives 4 / 8 = 0.5, the midpoint.
		double k = dist.getSize() * dist.getSize() / Vector.Dot(v, dist);

		// 始点との距離が閾値以下の場合は無視
		if (k * v.getSize() < MIN_SIZE_EDGE || (1 - k) * v.getSize() < MIN_SIZE_EDGE){
			return null;
		}

		MutVector p = new MutVector().set(p1).add(v, k);
		Vector bp = new MutVector().set(face.getB(), p);
		Vector ba = new MutVector().set(face.getB(), face.getA());
		Vector bc = new MutVector().set(face.getB(), face.getC());

		return inRect(bp, ba, bc, 0.1) ? p : null;
	}


	/**
	 * 2本の直線の間の垂線を求める 引数はそのまま変更されない
	 *
	 * @param ap1 辺aの始点
	 * @param ap2 辺aの終点
	 * @param bp1 辺bの始点
	 * @param bp2 辺bの終点
	 * @return 0 : 垂線の値 1, 2 : それぞれの直線上の垂線の足
	 */
	private static MutVector[] edgeDist(Vector ap1, Vector ap2, Vector bp1, Vector bp2) {
		// Finds the closest points between the two infinite lines using unit directions. k1 and k2
		// are the distances along each line from ap1 and bp1.
		MutVector v1 = new MutVector().set(ap1, ap2).resize(1.0);
		MutVector v2 = new MutVector().set(bp1, bp2).resize(1.0);
		MutVector dst = new MutVector().set(ap1, bp1);
		double d1 = Vector.Dot(dst, v1);
		double d2 = Vector.Dot(dst, v2);
		double v1v2 = Vector.Dot(v1, v2);
		double k1 = (d1 - d2 * v1v2) / (1 - v1v2 * v1v2);
		double k2 = (d2 - d1 * v1v2) / (v1v2 * v1v2 - 1);

		v1.scale(k1).add(ap1);
		v2.scale(k2).add(bp1);

		// dst is reused: it first held ap1 to bp1 and now holds the vector from the foot on a to
		// the foot on b.
		return new MutVector[]{dst.set(v1, v2), v1, v2};
	}

	private static boolean testVertices(BoxShape a, BoxShape b, Collection<TouchInfo> list, boolean rev){
		boolean collide = false;
		// Corners 0 and 6 are opposite, so their midpoint is the box centre.
		Vector aCenter = new MutVector().set(a.getVertexGlobal()[0]).add(a.getVertexGlobal()[6]).scale(0.5);
		Vector bCenter = new MutVector().set(b.getVertexGlobal()[0]).add(b.getVertexGlobal()[6]).scale(0.5);
		MutVector inside = new MutVector();

		for (int i = 0; i < 8; i++){
			Vector p = a.getVertexGlobal()[i];
			// A cheap bound check comes first, and only corners inside b's bound get the side
			// tests.
			if (b.getBound().contain(p)){
				// inside points from the corner toward a's own centre.
				inside.set(p, aCenter);
				Vector v = testVertex(p, inside, b, bCenter);
				if (v != null && v.getSize() > MIN_SIZE) {
					collide = true;
					if (rev){
						// Copies keep the TouchInfo from holding the shape's own vertex object.
						list.add(new TouchInfo(new MutVector().set(p), new MutVector().set(v).reverse(), b, a));
					}else{
						list.add(new TouchInfo(new MutVector().set(p), new MutVector().set(v), a, b));
					}
				}
			}
		}

		return collide;
	}

	/**
	 * 点に対して当たり判定処理を行う
	 * 座標はすべてグローバル座標
	 * @param vertex 内側に侵入した点
	 * @param inside 点が侵入した方向のベクトル
	 * @param b 衝突する立体
	 * @param bCenter 衝突する立体の中心
	 * @return 点からその平面までの垂線、存在しない場合はnull
	 */
	private static Vector testVertex(Vector vertex, Vector inside, BoxShape b, Vector bCenter){
		Vector rtn = null;
		Vector bv = new MutVector().set(bCenter, vertex);
		for (int i = 0; i < 6; i++){
			Vector v = testVertexFace(vertex, inside, b.getFacesArray()[i * 2]);
			// Keeps the shortest perpendicular that points away from b's centre, measured against
			// the centre-to-vertex vector bv.
			if (v != null &&
					(rtn == null || v.getSize() < rtn.getSize()) &&
					Vector.Dot(v, bv) > 0){
				rtn = v;
			}
		}
		return rtn;
	}

	/**
	 * 点が平面の背面に侵入した場合、inside方向に辿った後に平面に接するか判定
	 * @param vertex 点の座標
	 * @param inside insideベクトル
	 * @param face 判定する面
	 * @return 接した場合は垂線
	 */
	private static Vector testVertexFace(Vector vertex, Vector inside, Face face){
		// 法線とinsideの角度が90°未満(内側に侵入)
		if (Vector.Dot(inside, face.getNormal()) <= 0) return null;

		// 平面上の点Bと点の距離が0より大きいかつ法線と変位ベクトルのなす角が90°以上(遮蔽物)
		MutVector dist = new MutVector().set(vertex, face.getB());
		// The vertex must lie on the side of the plane opposite the normal.
		if (Vector.Dot(dist, face.getNormal()) <= 0) return null;

		dist.toParallel(face.getNormal());
		Vector ba = new MutVector().set(face.getB(), face.getA());
		Vector bc = new MutVector().set(face.getB(), face.getC());
		// 面に対して衝突よりも外側に存在していない場合(面の面積内に垂直方向から入っていない場合)
		Vector bp1 = new MutVector().set(face.getB(), vertex).add(dist);
		// Accepted when the perpendicular foot lands inside the rectangle with a 0.01 margin.
		if (inRect(bp1, ba, bc, 0.01)){
			return dist;
		}

		// bp2 is where the path along inside meets the plane. Moving |dist| / (inside·normal)
		// along inside covers the normal distance |dist| when the normal has unit length.
		Vector bp2 = new MutVector().set(face.getB(), vertex).add(inside, dist.getSize() / Vector.Dot(inside, face.getNormal()));
		// As a fallback, the foot may sit just past the border, since margin -0.00001 widens the
		// range, provided the entry point along inside falls within the rectangle.
		if (inRect(bp1, ba, bc, -0.00001) && inRect(bp2, ba, bc, 0.01)) {
			return dist;
		}

		return null;
	}

	private static boolean inRect(Vector p, Vector a, Vector b, double margin){
		// margin / a.size, margin / b.size 以内であれば
		double ka = Vector.Dot(p, a) / a.getSize();
		double kb = Vector.Dot(p, b) / b.getSize();
		if (margin < ka && ka < a.getSize() - margin &&
				margin < kb && kb < b.getSize() - margin){
			return true;
		}
		return false;
	}
}
