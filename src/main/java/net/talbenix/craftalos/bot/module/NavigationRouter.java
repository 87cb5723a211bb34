/*
 * Runs an A* search over Navigation way points. The open queue orders entries by cost so far plus
 * straight-line distance to the end, and the closed set holds points already expanded. Each edge
 * costs its length times the entered point's score. search clears both collections first, so one
 * router serves successive searches but not overlapping ones.
 */
package net.talbenix.craftalos.bot.module;

import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;

import net.talbenix.glui.amount.Vector;

public class NavigationRouter {

	private static class Point implements Comparable<Point> {

		private final double g;
		private final double h;
		private final Navigation.WayPoint p;
		private final Point before;

		Point(double g, double h, Navigation.WayPoint p, Point before) {
			this.g = g;
			this.h = h;
			this.p = p;
			this.before = before;
		}

		@Override
		public int compareTo(Point o) {
			return Double.compare(g + h, o.g + o.h);
		}
	}

	private final Queue<Point> open = new PriorityQueue<>();
	private final Set<Navigation.WayPoint> close = new HashSet<>();

	public void search(Navigation.WayPoint start, Navigation.WayPoint end, double max, List<Vector> rtn) {
		open.clear();
		close.clear();

		open.add(new Point(0, start.getDist(end), start, null));

		Point last = null;
		while (!open.isEmpty()) {
			Point p = open.poll();
			// A way point may be queued several times; entries polled after it was expanded are
			// skipped.
			if (close.contains(p.p)) {
				continue;
			}
			if (p.p == end) {
				last = p;
				break;
			}
			// The queue yields the smallest total first, so once one exceeds max every remaining
			// entry does too, and rtn is left empty.
			if (p.g + p.h > max) {
				return;
			}
			for (Navigation.WayPoint wp : p.p.getLink()) {
				if (!close.contains(wp)) {
					open.add(new Point(p.g + p.p.getDist(wp) * getCost(wp), wp.getDist(end), wp, p));
				}
			}
			close.add(p.p);
		}

		// the path is written from the end back to the start
		while (last != null) {
			rtn.add(last.p.getPos());
			last = last.before;
		}
	}

	private static double getCost(Navigation.WayPoint wp) {
		return wp.getScore();
	}
}
