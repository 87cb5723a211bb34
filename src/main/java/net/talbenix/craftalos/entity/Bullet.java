/*
 * Simulates a fired projectile. Each update raycasts the step it is about to take and passes any
 * contact to hit; with no contact it applies gravity and drag and moves. hit spawns an Explode and
 * a Sound through the EntityParent buffer, pushes the struck PhysicsObject and damages a struck
 * Part's block. life counts down the remaining updates, and isEnable lets EntityParent drop the
 * bullet at 0. Only size is serialized, so a bullet built from an id keeps life 0 and carries no
 * speed or weight.
 */
package net.talbenix.craftalos.entity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.talbenix.craftalos.game.Block;
import net.talbenix.craftalos.game.ColorEnum;
import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.Part;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.phisics.Force;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.craftalos.phisics.PhysicsParent;
import net.talbenix.craftalos.phisics.WorldObject;
import net.talbenix.craftalos.sound.SoundEnum;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.Shape;
import net.talbenix.glui.model.model.BoxShape;
import net.talbenix.glui.model.utils.RayCast;

public class Bullet extends Entity {

	private final MutVector speed = new MutVector();
	private final double weight;

	private float size;
	private int life;
	
	private final Machine machine;

	public Bullet(Vector pos, Vector speed, double weight, float size, Machine machine) {
		super(Type.BULLET);
		this.machine = machine;
		this.pos.set(pos);
		this.speed.set(speed);
		this.weight = weight;
		this.size = size;
		life = 1200;
	}
	
	public Bullet(int id) {
		super(id, Type.BULLET);
		this.machine = null;
		weight = 0;
	}

	@Override
	public Model getModel() {
		Shape m = new BoxShape(size, size, size, TextureEnum.WHITE.getAsInfo());
		m.setColor(ColorEnum.BLACK.getRgba());
		m.moveP(pos);
		return m;
	}

	/**
	 * Handles an impact. Returns true if the bullet is spent, false if it
	 * pierced the block and keeps flying with reduced speed.
	 */
	protected boolean hit(RayCast.CastResult r, Model world, EntityParent parent) {
		parent.add(new Explode(r.point, 1.25f, 0.45f));
		parent.add(new Sound(SoundEnum.HIT, r.point, 1f));
		WorldObject obj = (WorldObject)r.shape.getOwner();
		if (obj != null && obj instanceof PhysicsObject) {
			// Energy uses the bullet speed plus the target's motion at the impact point scaled by
			// -0.5, so a target moving the same way as the bullet takes less.
			double energy = getKineticEnergy(
								new MutVector().set(speed).add(
									((PhysicsObject)r.shape.getOwner()).getMove(r.point), -0.5));

			Block block = obj instanceof Part ? ((Part)obj).getByShape(r.shape) : null;
			if (block != null) {
				hit();
				// Example with energy 100: whole is 105, meant for the machine, and single is 45,
				// meant for the block.
				double whole = energy * 1.5 * 0.7;
				double single = energy * 1.5 * 0.3;
				single = block.damage(single);
				if (single > 0) {
					// Continuing the example, if damage returns 20, remain is (105 + 20) / 1.5 =
					// 83.3. The target is pushed with 16.7, and the new speed sqrt(83.3 / weight)
					// leaves the bullet exactly remain as kinetic energy.
					double remain = (whole + single) / 1.5;
					((PhysicsObject)obj).addForce(new Force(r.point, new MutVector().set(speed).resize(energy - remain)));
					speed.resize(Math.sqrt(remain / weight));
					return false;
				} else {
					((PhysicsObject)obj).addForce(new Force(r.point, new MutVector().set(speed).resize(energy)));
					block.getMachine().damage(whole);
				}
			} else {
				((PhysicsObject)obj).addForce(new Force(r.point, new MutVector().set(speed).resize(energy)));
			}
		}
		return true;
	}

	public Vector getSpeed() {
		return speed;
	}
	
	public double getKineticEnergy() {
		return getKineticEnergy(speed);
	}
	
	public double getKineticEnergy(Vector speed) {
		// There is no factor of one half: energy is weight times squared speed, and hit relies on
		// this when it turns remain back into a speed.
		return weight * speed.getSize() * speed.getSize();
	}

	@Override
	public void update(Model world, EntityParent parent) {
		// The cast reaches only as far as one step, so a contact is found before the step that
		// would pass through it.
		RayCast.CastResult r = new RayCast(pos, speed, speed.getSize()).cast(world);
		if (r != null) {
			if (hit(r, world, parent))
				life = 0;
		} else {
			speed.add(PhysicsParent.GRAVITY_FORCE, 0.15);
			// Drag shrinks as weight grows: weight 1 keeps 0.9995 of the speed per step, and
			// weight 4 keeps 0.99975.
			speed.scale(1 - 0.0005 / Math.sqrt(weight));
			pos.add(speed);
			life--;
		}
	}
	
	protected void hit() {
		machine.print("*");
	}

    @Override
    public final void read(ObjectInputStream s) throws IOException {
    	size = s.readFloat();
    }

    @Override
    public final void write(ObjectOutputStream s) throws IOException {
    	s.writeFloat(size);
    }

	@Override
	public final boolean isEnable() {
		if (life > 0)
			return true;
		return false;
	}

	@Override
	protected final Entity clone(int id) {
		Bullet b = new Bullet(id);
		b.size = size;
		return b;
	}
}
