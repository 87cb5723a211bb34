/*
 * Estimates air drag on a physics object by random ray casting. Rays are fired through the
 * object's bounding sphere from six directions, and each hit on a moving surface adds a drag force
 * at the hit point to the object that owns that surface.
 */
package net.talbenix.craftalos.phisics;

import java.util.Arrays;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.utils.RayCast;

public class Air {
	private final PhysicsObject o;
	private final int repeat;
	private final double k;
	private final double k2;
	private final double k3;
	private final double size;
	
	public Air(final PhysicsObject o) {
		this.o = o;
		this.size = o.getModel().getBound().getSize();
		// The ray count per direction grows with size and is capped at 50, so size 10 gives 10 +
		// 15 = 25 rays. Dividing size squared by that count scales each ray's share, so size 10
		// gives a unit of 100 / 25 = 4.
		this.repeat = Math.min((int)(10+size*1.5), 50);
		final double unit = size*size/repeat;
		this.k = -.019 * unit;
		this.k2 = -.0014 * unit;
		this.k3 = -.0001 * unit;
	}
	
	public void computeAir() {
		final Vector y = Vector.Y_AXIS;
		MutVector tx = o.getMove(o.getCenter());
		tx.set(tx.getX(), 0, tx.getZ()).resize(1);
		Vector x, z;
		// If the horizontal velocity does not yield a unit vector, the world axes are used;
		// otherwise the frame follows horizontal motion.
		if(tx.getSize() < 0.9) {
			x = Vector.X_AXIS;
			z = Vector.Z_AXIS;
		} else {
			x = tx;
			z = MutVector.Cross(x, y);
		}
		final Vector c = o.getModel().getBound().getCenter();
		// The six directions run on a parallel stream, so addForce calls can happen concurrently.
		Arrays.stream(new Runnable[]{
				()->repeatComputeForce(o.getModel(), c, x, y, z),
				()->repeatComputeForce(o.getModel(), c, new MutVector().set(x).reverse(), y, z),
				()->repeatComputeForce(o.getModel(), c, y, x, z),
				()->repeatComputeForce(o.getModel(), c, new MutVector().set(y).reverse(), x, z),
				()->repeatComputeForce(o.getModel(), c, z, y, x),
				()->repeatComputeForce(o.getModel(), c, new MutVector().set(z).reverse(), y, x),
		}).parallel().forEach(r->r.run());
	}
	
	private void repeatComputeForce(final Model m, final Vector c, final Vector dir, final Vector side, final Vector up) {
		for(int i = 0;i < repeat;i++)
			couputeForce(m, c, dir, side, up);
	}
	
	private void couputeForce(final Model m, final Vector c, final Vector dir, final Vector side, final Vector up) {
		// Taking the square root of a uniform value spreads start points evenly over a disc of
		// radius size. d puts each start on the bounding sphere behind the centre, and a ray
		// length of 2d spans the chord through it.
		final double r = size*Math.sqrt(Math.random());
		final double a = Math.random()*2*Math.PI;
		final double d = Math.sqrt(size*size - r*r);
		final MutVector vec = new MutVector().set(c).add(dir, -d).add(side, r*Math.sin(a)).add(up, r*Math.cos(a));
		final RayCast cast = new RayCast(vec, dir, d*2);
		final RayCast.CastResult cr = cast.cast(m);
		if(cr != null) {
			final WorldObject o = (WorldObject)cr.shape.getOwner();
			final Vector vel = o.getMove(cr.point);
			if(vel.getSize() == 0)
				return;
			final MutVector n = vec.set(cr.getNormal());
			double dot = Vector.Dot(vel, n) / vel.getSize();
			// The normal is flipped to point along the velocity, so dot becomes the non-negative
			// cosine between them.
			if(dot < 0) {
				n.reverse();
				dot = -dot;
			}
			n.resize(resistFunc(vel.getSize(), dot));
			n.add(vel, vel.getSize()*vel.getSize()*k3);
			((PhysicsObject)o).addForce(new Force(cr.point, n));
		}
	}
	
	private double resistFunc(final double speed, final double dot) {
		// The first term scales with the sideways part, 1 - dot squared, and the second with speed
		// to the fourth times dot. At speed 1.25 and dot 0, the result is 0.556 * 1.25 * k =
		// 0.695k.
		return ((speed-1.25)/(1+Math.abs(speed-1.25)) + 0.556)*speed*(1-dot*dot)*k + speed*speed*speed*speed*dot*k2;
	}
}
