/*
 * Flies toward a waypoint while fighting. On about one update in ten it refreshes the target from
 * TargetManager and hands it to ShootBot, and ShootBot runs on every update. The bot then rewrites
 * the shared camera direction and the W and left-mouse keys. An altitude flag with hysteresis
 * decides when to turn back toward the waypoint, and pitch is damped. Last, the closer of the
 * nearest enemy and the nearest friend can trigger an avoidance turn. The waypoint arrives one
 * axis at a time through setParameter.
 */
package net.talbenix.craftalos.bot;

import net.talbenix.craftalos.bot.module.ShootBot;
import net.talbenix.craftalos.bot.module.TargetManager;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.system.OperationEvent.KeyCode;
import net.talbenix.glui.system.OperationEvent.KeyState;

public class AirBattleBot extends Bot {
	private static final double FORGET_DISTANCE = 2100D;
	private static final double  FIND_DISTANCE  = 2000D;
	private final TargetManager target;
	private final ShootBot shoot;
	private MutVector targetPos = new MutVector();
	private Model nearest = null;
	private Vector nearestPos = null;
	private boolean up = false;
	
	public AirBattleBot(Model self, Model map) {
		super(self, map);
		shoot = new ShootBot(this, 2.9D, true, 300D);
		target = new TargetManager(this, FIND_DISTANCE, FORGET_DISTANCE);
	}
	
	@Override
	public void setParameter(String name, double value) {
		switch(name) {
			case "target_x": targetPos.set(value, targetPos.getY(), targetPos.getZ()); return;
			case "target_y": targetPos.set(targetPos.getX(), value, targetPos.getZ()); return;
			case "target_z": targetPos.set(targetPos.getX(), targetPos.getY(), value); return;
			default: super.setParameter(name, value);
		}
	}

	@Override
	protected void update(KeyState key, MutVector camera) {
		// Between refreshes ShootBot keeps working on the last target it was given, so
		// TargetManager is polled sparsely.
		if(Math.random() < 0.1D) {
			target.update();
			shoot.setTarget(target.getTarget());
		}
		shoot.update();
		
		// up is set when the altitude gap to the waypoint exceeds 100 either way, or when the
		// climb still needed beyond what the current pitch gives (camera Y times 50) exceeds 100.
		if(targetPos.getY() - getSelfPos().getY() > 100D
		|| targetPos.getY() - getSelfPos().getY() < -100D
		|| targetPos.getY() - getSelfPos().getY() - camera.getY()*50D > 100D)
			up = true;
		// up clears only inside a gap of 50, so a gap between 50 and 100 keeps the previous state
		// instead of flickering.
		if(targetPos.getY() - getSelfPos().getY() < 50D
		&& targetPos.getY() - getSelfPos().getY() > -50D)
			up = false;
		// 6250000 is a squared distance, so any point farther than 2500 from the waypoint forces
		// up.
		if(targetPos.getDistS(getSelfPos()) > 6250000d)
			up = true;
		
		Vector dir = getGlobal(Vector.Z_AXIS);
		// && binds tighter than ||. The bot steers for the waypoint when up is set and the pitch
		// points away from it, or when there is no target, or when the camera faces against dir
		// (dot below -0.25). The heading blends the waypoint direction, scaled to 2, with dir,
		// which gives a gradual turn, and firing is released.
		if(up && (targetPos.getY() - getSelfPos().getY()) * camera.getY() < 0D || !target.hasTarget()
		|| Vector.Dot(dir, camera) < -0.25D) {
			camera.set(getSelfPos(), targetPos)
				  .resize(2D)
				  .add(dir)
				  .resize(1D);
			key.setKey(KeyCode.MOUSE_LEFT, false);
		}
		
		// Thrust stays on unless the bot is firing. While firing it stays on only if a target
		// exists and is farther than 200.
		key.setKey(KeyCode.KEY_W, !key.isPressed(KeyCode.MOUSE_LEFT)
							   || target.hasTarget() && getDistance(target.getTarget()).getSize() > 200D);
		
		// Pitch limiter: a Y component above 0.1 in magnitude keeps 0.1 plus half the excess. For
		// example, 0.5 becomes 0.3 before the vector is renormalised.
		if(Math.abs(camera.getY()) > 0.1D) camera.set(camera.getX(), Math.signum(camera.getY()) * (0.1D + (Math.abs(camera.getY()) - 0.1D) * 0.5D), camera.getZ()).resize(1D);
		
		Model ne = getNearest(getEnemies());
		Model nf = getNearest(getFriends());
		// The result falls back to whichever list has a model, and is null only when both lists
		// are empty.
		Model n = ne == null ? nf : nf == null ? ne : getDistance(ne).getSize() < getDistance(nf).getSize() ? ne : nf;
		if(n != null) {
			Vector p = getPos(n);
			MutVector distance = new MutVector().set(getSelfPos(), p);
			MutVector speed = new MutVector();
			// speed is the obstacle's movement since the last update, and only when the same model
			// was nearest then. Otherwise it stays zero and Dot(speed, dir) is 0.
			if(nearest == n)
				speed.set(nearestPos, p);
			
			nearest = n;
			nearestPos = p;
			
			// Tiers run from widest to tightest. Each one blends dir with the obstacle's offset
			// across dir, negated, with a larger weight when the obstacle is farther away but
			// closing. Dot(distance, dir)/size is the cosine to the obstacle, so 0.5 means within
			// about 60 degrees.
			if(distance.getSize() < 300D && Vector.Dot(speed, dir) < -1.5D
			&& Vector.Dot(distance, dir)/distance.getSize() > 0.5D) {
				camera.set(dir)
					  .add(distance.toOrthogonal(dir).resize(-0.25D))
					  .resize(1D);
			}else if(distance.getSize() < 200D && Vector.Dot(speed, dir) < 3.5D
				  && Vector.Dot(distance, dir)/distance.getSize() > 0.25D) {
				camera.set(dir)
					  .add(distance.toOrthogonal(dir).resize(-0.2D))
					  .resize(1D);
			}else if(distance.getSize() < 100D && Vector.Dot(distance, dir)/distance.getSize() > 0.1D) {
				camera.set(dir)
					  .add(distance.toOrthogonal(dir).resize(-0.15D))
					  .resize(1D);
			}else if(distance.getSize() < 50D) {
				camera.set(dir)
					  .add(distance.toOrthogonal(dir).resize(-0.1D))
					  .resize(1D);
			}
		}
	}
}
