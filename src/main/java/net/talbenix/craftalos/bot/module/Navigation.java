/*
 * Builds a walk graph over the map once, in the constructor, and then answers route queries on it.
 * Downward ray casts place way points above floors in SCALE-sized x/z cells. Nearest points of
 * neighbouring cells are linked where the step is passable, weakly linked points are cut off, and
 * each point is scored by its connectivity. getRoute runs NavigationRouter between the way points
 * nearest two positions and returns the path from destination back to start.
 */
package net.talbenix.craftalos.bot.module;

import java.util.ArrayList;
import java.util.List;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.utils.Bound;
import net.talbenix.glui.model.utils.RayCast;
import net.talbenix.glui.system.utils.FileUtils;

public class Navigation {

	/**
	 * This is half of the eight neighbour offsets; links are added in both directions, so each
	 * neighbouring pair of cells is visited from one side only.
	 */
	private static final int[][] NEAR = { { 1, 0 }, { 0, 1 }, { -1, 1 }, { 1, 1 } };
	private static final int SCALE = 16;
	private static final double HEIGHT_SCALE = 0.25;
	private static final double RAY_HEIGHT = 2;
	private static final Vector RAY = new MutVector().set(0, -1, 0);

	private final NavigationRouter nav = new NavigationRouter();

	private final int minX;
	private final int maxX;
	private final int minY;
	private final int maxY;
	private final int minZ;
	private final int maxZ;
	private final Place[][] places;

	public Navigation(Model map) {
		final Bound bound = map.getBound();
		minX = (int) bound.getMinX();
		maxX = (int) bound.getMaxX();
		minY = (int) bound.getMinY();
		maxY = (int) bound.getMaxY();
		minZ = (int) bound.getMinZ();
		maxZ = (int) bound.getMaxZ();

		// cast rays downward in each grid cell to find walkable floors
		places = new Place[(maxX - minX) / SCALE][(maxZ - minZ) / SCALE];
		// Integer division in the array size drops a partial cell: a bound 100 wide gives 6
		// columns, sampled at minX, minX + 16, up to minX + 80.
		for (int i = 0; i < places.length; i++) {
			int x = minX + i * SCALE;
			for (int j = 0; j < places[i].length; j++) {
				int z = minZ + j * SCALE;
				places[i][j] = new Place();
				// Each pass casts down to just above minY and restarts one unit below the surface
				// it hit, so stacked floors in one cell each get a way point; a miss ends the
				// scan.
				for (double y = maxY - 1; y >= minY + SCALE;) {
					RayCast cast = new RayCast(new MutVector().set(x, y, z), RAY, y - minY - 1);
					RayCast.CastResult hit = cast.cast(map);
					if (hit != null) {
						// A floor counts only with more than SCALE distance from the ray start and
						// a normal whose dot with the downward ray is below -0.5. The way point
						// sits SCALE / 2 = 8 units above the surface.
						if (hit.dist > SCALE && Vector.Dot(hit.getNormal(), RAY) < -0.5) {
							places[i][j]
									.addPoint(new WayPoint(new MutVector().set(hit.point).add(RAY, -SCALE / 2)));
						}
						y = hit.point.getY() - 1;
					} else {
						y = minY;
					}
				}
			}
		}

		// link way points with their nearest passable neighbours
		for (int i = 1; i < places.length - 1; i++) {
			for (int j = 0; j < places[i].length - 1; j++) {
				for (WayPoint p : places[i][j].getPoints()) {
					for (int[] d : NEAR) {
						WayPoint nearest = places[i + d[0]][j + d[1]].getNearest(p.getPos());
						if (nearest != null && isPassable(map, p.getPos(), nearest.getPos())) {
							p.addLink(nearest);
							nearest.addLink(p);
						}
					}
				}
			}
		}

		// detach poorly connected way points
		List<WayPoint> remove = new ArrayList<>();
		// All candidates are collected before any link is removed, so the fewer-than-6 test sees
		// the unpruned link counts.
		for (int i = 0; i < places.length - 1; i++) {
			for (int j = 0; j < places[i].length - 1; j++) {
				for (WayPoint p : places[i][j].getPoints()) {
					if (p.getLinkNum(1) < 6) {
						remove.add(p);
					}
				}
			}
		}
		// Each pruned point removes itself from the lists of the points it links to but keeps its
		// own list, so a route can still leave it when it is nearest the start.
		remove.stream().forEach(p -> p.removeIncomingLink());

		// Scores are computed after pruning, so the walk counts reflect the final links.
		for (int i = 0; i < places.length - 1; i++) {
			for (int j = 0; j < places[i].length - 1; j++) {
				for (WayPoint p : places[i][j].getPoints()) {
					p.calcScore();
				}
			}
		}
	}

	/**
	 * Rejects a step whose rise exceeds a quarter of its length, or one where a ray between the
	 * points, both lifted by RAY_HEIGHT, hits the map. For example, 16 apart horizontally allows a
	 * rise of 4 (0.25 * 16.49 = 4.12) but not 5 (0.25 * 16.76 = 4.19).
	 */
	private static boolean isPassable(Model map, Vector sp, Vector dp) {
		if (Math.abs(sp.getY() - dp.getY()) > new MutVector().set(sp, dp).getSize() * HEIGHT_SCALE) {
			return false;
		}

		Vector rayStart = new MutVector().set(sp).add(Vector.Y_AXIS, RAY_HEIGHT);
		Vector ray = new MutVector().set(dp).add(Vector.Y_AXIS, RAY_HEIGHT).add(rayStart, -1);
		RayCast cast = new RayCast(rayStart, ray, ray.getSize());
		if (cast.cast(map) != null) {
			return false;
		}
		return true;
	}

	public List<Vector> getRoute(Vector start, Vector end) {
		List<Vector> rtn = new ArrayList<>();
		WayPoint s = getNearestWayPoint(start);
		WayPoint e = getNearestWayPoint(end);
		// Callers always get at least one point: the bare end position when no way point is near
		// either position or the search finds nothing.
		if (s == null || e == null) {
			rtn.add(end);
			return rtn;
		}
		nav.search(s, e, (maxX - minX + maxZ - minZ) * 2, rtn);
		if (rtn.isEmpty()) {
			rtn.add(end);
		}
		return rtn;
	}

	private WayPoint getNearestWayPoint(Vector position) {
		// Adding SCALE / 2 before truncating rounds to the nearest sampled column: x = minX + 25
		// gives (25 + 8) / 16 = 2, the column sampled at minX + 32.
		int xi = (int) ((position.getX() - minX + SCALE / 2D) / SCALE);
		int zi = (int) ((position.getZ() - minZ + SCALE / 2D) / SCALE);
		WayPoint rtn = null;
		for (int i = -1; i <= 1; i++) {
			for (int j = -1; j <= 1; j++) {
				if (xi + i < 0 || xi + i >= places.length || zi + j < 0 || zi + j >= places[0].length) {
					continue;
				}
				WayPoint p = places[xi + i][zi + j].getNearest(position);
				if (p != null && (rtn == null || p.getDist(position) < rtn.getDist(position))) {
					rtn = p;
				}
			}
		}

		return rtn;
	}

	/**
	 * Writes a debug plan view to test.svg, with every link in black and the route in red, using
	 * x/z shifted by the bound minimum.
	 */
	public void writeMap(Vector start, Vector end) {
		StringBuilder sb = new StringBuilder();
		sb.append(new StringBuilder("<svg xmlns=\"http://www.w3.org/2000/svg\" version=\"1.1\" ")
				.append(String.format("height=\"%d\" width=\"%d\" viewBox=\"0 0 %d %d\" ", maxX - minX, maxZ - minZ,
						maxX - minX, maxZ - minZ))
				.append("class=\"SvgFrame\">\n"));
		for (int i = 0; i < places.length - 1; i++) {
			for (int j = 0; j < places[i].length - 1; j++) {
				for (WayPoint p : places[i][j].getPoints()) {
					for (WayPoint wp : p.getLink()) {
						sb.append(String.format("<path d=\"M %.1f %.1f L %.1f %.1f\" stroke=\"#000000\"/>\n",
								p.getPos().getX() - minX, p.getPos().getZ() - minZ, wp.getPos().getX() - minX,
								wp.getPos().getZ() - minZ));
					}
				}
			}
		}
		List<Vector> route = getRoute(start, end);
		for (int i = 1; i < route.size(); i++) {
			sb.append(
					String.format("<path d=\"M %.1f %.1f L %.1f %.1f\" stroke=\"#ff0000\" stroke-width=\"5\"/>\n",
							route.get(i - 1).getX() - minX, route.get(i - 1).getZ() - minZ, route.get(i).getX() - minX,
							route.get(i).getZ() - minZ));
		}
		sb.append("</svg>");
		FileUtils.writeFile("test.svg", sb.toString());
	}

	private static class Place {
		private final List<WayPoint> points;

		private Place() {
			this.points = new ArrayList<>();
		}

		void addPoint(WayPoint p) {
			points.add(p);
		}

		WayPoint getNearest(Vector p) {
			return points.stream().sorted((a, b) -> Double.compare(a.getDist(p), b.getDist(p))).findFirst().orElse(null);
		}

		List<WayPoint> getPoints() {
			return points;
		}
	}

	static class WayPoint {
		private final Vector pos;
		private final List<WayPoint> link;
		private double score;

		private WayPoint(Vector pos) {
			this.link = new ArrayList<>();
			this.pos = pos;
		}

		Vector getPos() {
			return pos;
		}

		double getDist(WayPoint p) {
			return getDist(p.getPos());
		}

		private double getDist(Vector v) {
			return Math.sqrt(pos.getDistS(v));
		}

		private void removeIncomingLink() {
			link.forEach(p -> p.removeLink(this));
		}

		private void addLink(WayPoint p) {
			link.add(p);
		}

		private void removeLink(WayPoint p) {
			link.remove(p);
		}

		/**
		 * Counts walks, not distinct points: depth 3 sums the link counts of every neighbour's
		 * neighbours, revisits included.
		 */
		private int getLinkNum(int depth) {
			if (depth == 1) {
				return link.size();
			}
			return link.stream().map(p -> p.getLinkNum(depth - 1)).reduce(0, (a, b) -> a + b);
		}

		List<WayPoint> getLink() {
			return link;
		}

		// well connected way points are cheaper to pass through
		private void calcScore() {
			// With 8 links on every point, getLinkNum(3) is 8 * 8 * 8 = 512 and the score is 1; a
			// point with no links gives double division by zero, an infinite score.
			score = 512D / getLinkNum(3);
		}

		double getScore() {
			return score;
		}
	}
}
