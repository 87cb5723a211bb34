/*
 * A size-3 projectile that bursts on its first contact instead of piercing. It keeps Bullet's
 * flight and life handling but replaces hit. The new hit spawns a large Explode and a boom Sound,
 * then casts a ray of length 60 along each of the 80 listed directions from a point just before
 * the impact. Each ray that reaches a PhysicsObject pushes it, and a ray that reaches a Part also
 * damages that block's machine and spreads damage from the block. It is created with Type.BULLET,
 * so serialization sends it as a plain Bullet and readers rebuild a Bullet.
 */
package net.talbenix.craftalos.entity;

import java.util.List;

import net.talbenix.craftalos.game.Block;
import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.Part;
import net.talbenix.craftalos.phisics.Force;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.craftalos.phisics.WorldObject;
import net.talbenix.craftalos.sound.SoundEnum;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.utils.RayCast;

public class GrenadeBullet extends Bullet {

	// unit directions of the blast rays, spread over the whole sphere
	private static final List<Vector> VECTOR = List.of(
		new MutVector().set( 0.26967,  0.76967,  0.57869),
		new MutVector().set( 0.76967,  0.57869,  0.26967),
		new MutVector().set( 0.57869,  0.26967,  0.76967),
		new MutVector().set( 0.57735,  0.57735,  0.57735),
		new MutVector().set( 0.00000,  0.66667,  0.74536),
		new MutVector().set( 0.30902,  0.16667,  0.93634),
		new MutVector().set(-0.30902,  0.16667,  0.93634),
		new MutVector().set( 0.00000,  0.35682,  0.93417),
		new MutVector().set(-0.26967,  0.76967,  0.57869),
		new MutVector().set(-0.57869,  0.26967,  0.76967),
		new MutVector().set(-0.76967,  0.57869,  0.26967),
		new MutVector().set(-0.57735,  0.57735,  0.57735),
		new MutVector().set(-0.16667,  0.93634,  0.30902),
		new MutVector().set(-0.66667,  0.74536,  0.00000),
		new MutVector().set(-0.16667,  0.93634, -0.30902),
		new MutVector().set(-0.35682,  0.93417,  0.00000),
		new MutVector().set( 0.16667,  0.93634, -0.30902),
		new MutVector().set( 0.66667,  0.74536,  0.00000),
		new MutVector().set( 0.16667,  0.93634,  0.30902),
		new MutVector().set( 0.35682,  0.93417,  0.00000),
		new MutVector().set(-0.26967,  0.76967, -0.57869),
		new MutVector().set(-0.76967,  0.57869, -0.26967),
		new MutVector().set(-0.57869,  0.26967, -0.76967),
		new MutVector().set(-0.57735,  0.57735, -0.57735),
		new MutVector().set( 0.00000,  0.66667, -0.74536),
		new MutVector().set(-0.30902,  0.16667, -0.93634),
		new MutVector().set( 0.30902,  0.16667, -0.93634),
		new MutVector().set( 0.00000,  0.35682, -0.93417),
		new MutVector().set( 0.26967,  0.76967, -0.57869),
		new MutVector().set( 0.57869,  0.26967, -0.76967),
		new MutVector().set( 0.76967,  0.57869, -0.26967),
		new MutVector().set( 0.57735,  0.57735, -0.57735),
		new MutVector().set( 0.74536,  0.00000, -0.66667),
		new MutVector().set( 0.93634, -0.30902, -0.16667),
		new MutVector().set( 0.93634,  0.30902, -0.16667),
		new MutVector().set( 0.93417,  0.00000, -0.35682),
		new MutVector().set( 0.74536,  0.00000,  0.66667),
		new MutVector().set( 0.93634,  0.30902,  0.16667),
		new MutVector().set( 0.93634, -0.30902,  0.16667),
		new MutVector().set( 0.93417,  0.00000,  0.35682),
		new MutVector().set(-0.74536,  0.00000,  0.66667),
		new MutVector().set(-0.93634, -0.30902,  0.16667),
		new MutVector().set(-0.93634,  0.30902,  0.16667),
		new MutVector().set(-0.93417,  0.00000,  0.35682),
		new MutVector().set(-0.74536,  0.00000, -0.66667),
		new MutVector().set(-0.93634,  0.30902, -0.16667),
		new MutVector().set(-0.93634, -0.30902, -0.16667),
		new MutVector().set(-0.93417,  0.00000, -0.35682),
		new MutVector().set( 0.00000, -0.66667, -0.74536),
		new MutVector().set( 0.30902, -0.16667, -0.93634),
		new MutVector().set(-0.30902, -0.16667, -0.93634),
		new MutVector().set( 0.00000, -0.35682, -0.93417),
		new MutVector().set( 0.26967, -0.76967, -0.57869),
		new MutVector().set( 0.76967, -0.57869, -0.26967),
		new MutVector().set( 0.57869, -0.26967, -0.76967),
		new MutVector().set( 0.57735, -0.57735, -0.57735),
		new MutVector().set( 0.16667, -0.93634, -0.30902),
		new MutVector().set( 0.16667, -0.93634,  0.30902),
		new MutVector().set( 0.66667, -0.74536,  0.00000),
		new MutVector().set( 0.35682, -0.93417,  0.00000),
		new MutVector().set( 0.26967, -0.76967,  0.57869),
		new MutVector().set( 0.57869, -0.26967,  0.76967),
		new MutVector().set( 0.76967, -0.57869,  0.26967),
		new MutVector().set( 0.57735, -0.57735,  0.57735),
		new MutVector().set( 0.00000, -0.66667,  0.74536),
		new MutVector().set(-0.30902, -0.16667,  0.93634),
		new MutVector().set( 0.30902, -0.16667,  0.93634),
		new MutVector().set( 0.00000, -0.35682,  0.93417),
		new MutVector().set(-0.26967, -0.76967,  0.57869),
		new MutVector().set(-0.76967, -0.57869,  0.26967),
		new MutVector().set(-0.57869, -0.26967,  0.76967),
		new MutVector().set(-0.57735, -0.57735,  0.57735),
		new MutVector().set(-0.16667, -0.93634, -0.30902),
		new MutVector().set(-0.66667, -0.74536,  0.00000),
		new MutVector().set(-0.16667, -0.93634,  0.30902),
		new MutVector().set(-0.35682, -0.93417,  0.00000),
		new MutVector().set(-0.26967, -0.76967, -0.57869),
		new MutVector().set(-0.57869, -0.26967, -0.76967),
		new MutVector().set(-0.76967, -0.57869, -0.26967),
		new MutVector().set(-0.57735, -0.57735, -0.57735)
		);

	/**
	 * Blast radius: it sets the Explode size and the length of every ray, and it is the distance
	 * at which energy falls to its floor.
	 */
	private static final double SIZE = 60;

	public GrenadeBullet(Vector pos, Vector speed, double weight, Machine machine) {
		super(pos, speed, weight, 3f, machine);
	}

	@Override
	protected boolean hit(RayCast.CastResult r, Model world, EntityParent parent) {
		// Life 0.9, at a sixtieth per update, keeps the flash for 54 updates.
		parent.add(new Explode(r.point, (float)SIZE, 0.9f));
		parent.add(new Sound(SoundEnum.BOOM, r.point, 1f));
		// Stepping back by a tenth of the last speed puts the blast origin on the side the shell
		// came from, so the rays start in front of the struck surface rather than on it.
		Vector center = new MutVector().set(r.point).add(getSpeed(), -0.1);
		// The directions are scanned one after another and each ray reports a single hit. An
		// object crossed by several rays is pushed and damaged once per ray.
		VECTOR.stream().forEach(v -> {
			RayCast.CastResult r2 = new RayCast(center, v, SIZE).cast(world);
			if (r2 != null) {
				WorldObject obj = (WorldObject)r2.shape.getOwner();
				// Shapes with no owner, or with an owner that is not a PhysicsObject, take neither
				// force nor damage. The push is the energy resized against the surface normal at
				// the ray's hit point.
				if (obj != null && obj instanceof PhysicsObject) {
					// Worked numbers: 0.835 + 0.135 * 60 = 8.935 at distance 0 and 0.835 at full
					// range.
					double energy = 0.835 + 0.135 * (SIZE - r2.dist);
					((PhysicsObject)obj).addForce(
						new Force(r2.point, new MutVector().set(r2.getNormal()).resize(-energy)));
					// Only Parts take damage; other physics objects are pushed but not damaged.
					if (obj instanceof Part) {
						// Prints the hit mark once per ray that lands on a Part.
						hit();
						Block block = ((Part)obj).getByShape(r2.shape);
						// Uses the same 70/30 split of energy * 1.5 as Bullet. At full range that
						// is 0.87675 to the machine and 0.37575 spread from the block.
						block.getMachine().damage(energy * 1.5 * 0.7);
						block.damagePropagation(energy * 1.5 * 0.3);
					}
				}
			}
		});
		// Always returns true: a grenade never pierces, so update sets life to 0 after any
		// contact.
		return true;
	}
}
