/*
 * Steers the bot along a Navigation route by pressing turn and forward keys. setTarget computes a
 * route and keeps its first four way points. Each update steers at a point derived from them and
 * takes a new route once the bot is nearer wp2 than wp0. When firing within 1.25 times
 * targetDistance, the route instead leads to a point on the circle of that radius around the
 * target, 10 degrees to one side of the bot, so it circles while shooting.
 */
package net.talbenix.craftalos.bot.module;

import java.util.List;

import net.talbenix.craftalos.bot.Bot;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.system.OperationEvent;

public class MoveBot extends Bot {

	private final double targetDistance;

	private final Navigation nav;

	private Vector targetPos;
	private boolean fire;
	/**
	 * wp0 is the route's start, nearest the bot, and wp1 to wp3 follow it; all four are null
	 * without a route.
	 */
	private Vector wp0;
	private Vector wp1;
	private Vector wp2;
	private Vector wp3;

	public MoveBot(Bot bot, double targetDistance) {
		super(bot);
		this.targetDistance = targetDistance;
		this.nav = new Navigation(getMap());
	}

	public void setTarget(Vector targetPos, boolean fire) {
		this.targetPos = targetPos;
		this.fire = fire;
		reroute();
	}

	private void reroute() {
		if (targetPos == null) {
			wp0 = null;
			wp1 = null;
			wp2 = null;
			wp3 = null;
			return;
		}

		Vector selfPos = getSelfPos();
		double dist = new MutVector().set(selfPos, targetPos).getSize();
		List<Vector> route = null;
		if (!fire || dist > targetDistance * 1.25) {
			route = nav.getRoute(selfPos, targetPos);
		} else {
			route = getOrbitRoute(selfPos);
		}

		if (route != null) {
			// pad the route so that four way points are always available
			while (route.size() < 4) {
				// Routes run from the destination at index 0 to the start at the end, so copies of
				// the destination fill the front: [end, start] gives wp0 = start and wp1 to wp3 =
				// end.
				route.add(0, route.get(0));
			}
			wp0 = route.get(route.size() - 1);
			wp1 = route.get(route.size() - 2);
			wp2 = route.get(route.size() - 3);
			wp3 = route.get(route.size() - 4);
		} else {
			wp0 = null;
			wp1 = null;
			wp2 = null;
			wp3 = null;
		}
	}

	private List<Vector> getOrbitRoute(Vector selfPos) {
		// The offset points from the target toward the bot, is made orthogonal to the Y axis and
		// is scaled to targetDistance; rotating it by plus and minus 10 degrees about Y gives the
		// two orbit points.
		Vector offset = new MutVector().set(targetPos, selfPos).toOrthogonal(Vector.Y_AXIS).resize(targetDistance);
		Vector left = new MutVector().set(offset).rotate(Vector.Y_AXIS, 10 * Math.PI / 180).add(targetPos);
		Vector right = new MutVector().set(offset).rotate(Vector.Y_AXIS, -10 * Math.PI / 180).add(targetPos);
		List<Vector> leftRoute = nav.getRoute(selfPos, left);
		List<Vector> rightRoute = nav.getRoute(selfPos, right);
		List<Vector> route;

		// A side wins outright only with clearly fewer way points: 4 beats 7 because 4 * 1.5 = 6 <
		// 7, but 5 against 7 falls through to the facing test.
		if (leftRoute.size() * 1.5 < rightRoute.size()) {
			route = leftRoute;
		} else if (rightRoute.size() * 1.5 < leftRoute.size()) {
			route = rightRoute;
		} else {
			// similar lengths: prefer the side the bot is already facing
			Vector selfAxis = getGlobal(Vector.Z_AXIS);
			if (Vector.Dot(selfAxis, new MutVector().set(selfPos, left)) > Vector
					.Dot(selfAxis, new MutVector().set(selfPos, right))) {
				route = leftRoute;
			} else {
				route = rightRoute;
			}
		}
		return route;
	}

	@Override
	protected void update(OperationEvent.KeyState key, MutVector camera) {
		MutVector top = getGlobal(Vector.Y_AXIS);
		Vector selfPos = getSelfPos();
		Vector selfAxis = getGlobal(Vector.Z_AXIS);

		if (wp0 != null && selfPos.getDistS(wp0) > selfPos.getDistS(wp2)) {
			reroute();
		}

		if (wp0 != null) {
			Vector nextPos = MutVector.iDivision(wp2, wp3, Math.sqrt(selfPos.getDistS(wp0)),
					Math.sqrt(selfPos.getDistS(wp1)));
			MutVector move = new MutVector().set(selfPos, nextPos);
			double angle = Vector.angle(selfAxis, move, top);
			key.setKey(OperationEvent.KeyCode.KEY_D, angle > 0.3);
			key.setKey(OperationEvent.KeyCode.KEY_A, angle < -0.3);
			// The random limit lies between 0.6 and 1.0, so at an angle of 0.8 forward is pressed
			// on about half of the updates.
			key.setKey(OperationEvent.KeyCode.KEY_W, Math.abs(angle) < 0.6 + Math.random() * 0.4);
		} else {
			key.setKey(OperationEvent.KeyCode.KEY_D, false);
			key.setKey(OperationEvent.KeyCode.KEY_A, false);
			key.setKey(OperationEvent.KeyCode.KEY_W, false);
		}
	}
}
