/*
 * Aims the camera at a target model and holds both mouse buttons when a shot is clear. Each update
 * tries the target position and then points halfway to each corner of its bound, in that order,
 * stopping at the first with free line of sight within fireDistance. The aim can lead the target
 * by an estimated motion and is raised for drop. It is then blended into buf, which persists
 * across updates, so the camera turns gradually.
 */
package net.talbenix.craftalos.bot.module;

import net.talbenix.craftalos.bot.Bot;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.utils.Bound;
import net.talbenix.glui.model.utils.RayCast;
import net.talbenix.glui.system.OperationEvent;

public class ShootBot extends Bot {

	private final double speed;
	private final boolean predict;
	private final double fireDistance;
	private final MutVector buf = new MutVector();

	private Model target;
	private Vector oldTargetPos;
	private Vector oldMyPos;
	private final MutVector move = new MutVector();

	public ShootBot(Bot bot, double speed, boolean predict, double fireDistance) {
		super(bot);
		this.speed = speed;
		this.predict = predict;
		this.fireDistance = fireDistance;
	}

	public void setTarget(Model target) {
		if (this.target != target) {
			this.target = target;
			oldTargetPos = null;
			move.set(Vector.ZERO);
		}
	}

	@Override
	protected void update(OperationEvent.KeyState key, MutVector camera) {
		key.setKey(OperationEvent.KeyCode.MOUSE_LEFT, false);
		key.setKey(OperationEvent.KeyCode.MOUSE_RIGHT, false);

		if (target == null) {
			return;
		}
		Vector targetPos = getPos(target);
		Vector myPos = getSelfPos();
		// occasionally re-estimate the target's movement relative to the bot
		if (oldTargetPos != null && Math.random() < 0.05) {
			// This is the target's displacement since the last update minus half the bot's own
			// displacement; it is resampled on about 5% of updates and kept in between.
			move.set(oldTargetPos, targetPos).add(myPos, -0.5).add(oldMyPos, 0.5);
		}
		oldTargetPos = targetPos;
		oldMyPos = myPos;

		Bound bound = target.getBound();
		double minX = bound.getMinX(), maxX = bound.getMaxX(),
			   minY = bound.getMinY(), maxY = bound.getMaxY(),
			   minZ = bound.getMinZ(), maxZ = bound.getMaxZ();
		Vector[] aimPoints = { targetPos, new MutVector().set(minX, minY, minZ).add(targetPos).scale(0.5),
									new MutVector().set(minX, minY, maxZ).add(targetPos).scale(0.5),
									new MutVector().set(maxX, minY, minZ).add(targetPos).scale(0.5),
									new MutVector().set(maxX, minY, maxZ).add(targetPos).scale(0.5),
									new MutVector().set(minX, maxY, minZ).add(targetPos).scale(0.5),
									new MutVector().set(minX, maxY, maxZ).add(targetPos).scale(0.5),
									new MutVector().set(maxX, maxY, minZ).add(targetPos).scale(0.5),
									new MutVector().set(maxX, maxY, maxZ).add(targetPos).scale(0.5) };
		Vector selfPos = new MutVector().set(myPos).add(Vector.Y_AXIS, getSelf().getBound().getHeight() * 0.25);

		for (Vector p : aimPoints) {
			MutVector dist = new MutVector().set(selfPos, p);
			RayCast cast = new RayCast(selfPos, dist, dist.getSize());
			boolean fire = cast.cast(getMap()) == null && dist.getSize() <= fireDistance;

			if (predict) {
				// Lead grows with travel time: at distance 100 and speed 50, the estimated motion
				// is added 0.4 times.
				dist.add(move, dist.getSize() / speed * 0.2);
			}
			// compensate for projectile drop
			dist.add(Vector.Y_AXIS, dist.getSize() * dist.getSize() * 0.0006 / (speed * speed));
			dist.resize(1);
			buf.add(dist).resize(1);

			// The camera is set for every tried point, so when none is clear it ends on the blend
			// that includes the last one.
			camera.set(buf);
			if (fire) {
				key.setKey(OperationEvent.KeyCode.MOUSE_LEFT, true);
				key.setKey(OperationEvent.KeyCode.MOUSE_RIGHT, true);
				break;
			}
		}
	}
}
