/*
 * Runs the world simulation one tick at a time. It computes each object's own loads and then
 * collects contact constraints for every touching pair. It resolves contact forces by repeated
 * passes, applies damage, and finally moves objects. Contact lists are stored in tlMap under the
 * key INDEX_NUM·idA + idB; each list holds constraints seen from A against B. Touching objects are
 * grouped under a leader, whose followers are solved from within the leader's force pass.
 */
package net.talbenix.craftalos.phisics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.talbenix.craftalos.entity.EntityParent;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.utils.TouchInfo;

public class PhysicsParent {
	
	public static final double SPEED_RATE = 0.6;
	
	static final double e = 0.50;    //反発係数
	
	static final double MIN_LEAVE = 0.005;
	static final double MIN_MOVE = 0.25;
	
	/**
	 * Gravity acceleration along Y, applied per unit of weight.
	 */
	private static final double g = -0.0075;
	
	static final double friction = 0.4;//動摩擦係数
	static final double friction_s = 0.9;//静止摩擦係数
	
	public static final Vector GRAVITY_FORCE = new MutVector().set(Vector.Y_AXIS).resize(g);
	
	private static final double E_SIZE = 0.0025d;
	
	/**
	 * Multiplier combining two model ids into a single map key.
	 */
	private static final int INDEX_NUM = Short.MAX_VALUE;
	
	private final List<WorldObject> objectList = new ArrayList<>();
	
	private final Map<Integer, List<TouchConstraint>> tlMap = new HashMap<>();
	
	private final EntityParent entities;
	
	public PhysicsParent(EntityParent entities) {
		this.entities = entities;
	}
	
	public void compute() {
		// The object order is randomised each tick before the phases run.
		Collections.shuffle(objectList);
		computeSelfPhysics();
		computeTouchList();
		computeForce();
		computeDamage();
		computeMove();
	}
	
	private void computeDamage() {
		tlMap.values().parallelStream()
		.filter(touchList -> touchList != null && !touchList.isEmpty())
		.forEach(touchList -> {
			touchList.stream().forEach(tc -> tc.causeDamage(entities));
		});;
	}
	
	private void computeMove() {
		objectList.parallelStream()
		.filter(objectA -> objectA.isPhysically())
		.map(objectA -> (PhysicsObject)objectA)
		.filter(objectA -> objectA.getWeight() != 0)
		.forEach(objectA -> {
			objectA.computeMove();
			objectA.setHasChild(false);
			// Touch grouping flags are cleared so the next tick rebuilds them.
			objectA.setActiveCalc(null);
		});
	}
	
	private void computeSelfPhysics() {
		objectList.parallelStream()
		.filter(objectA -> objectA.isPhysically())
		.map(objectA -> (PhysicsObject)objectA)
		.filter(objectA -> objectA.getWeight() != 0)
		.forEach(objectA -> {
			objectA.computeCenter();
			objectA.calcFixPoint();
			objectA.calcConnectionFunction();
			objectA.addWeightForce(PhysicsParent.GRAVITY_FORCE);
			new Air(objectA).computeAir();
			objectA.computePhisics();
		});
	}
	
	private void computeTouchList() {
		tlMap.clear();
		objectList.parallelStream()
		.filter(objectA -> objectA.isPhysically())
		.map(objectA -> (PhysicsObject)objectA)
		.filter(objectA -> objectA.getWeight() != 0)
		.forEach(objectA -> objectList.parallelStream()
				.filter(objectB -> 
					(objectA.getModel().id < objectB.getModel().id || !objectB.isPhysically())
					|| (objectA == objectB && objectA.hasDomesticCollide())
				)
				.filter(objectB -> (!objectB.isPhysically() || ((PhysicsObject)objectB).getWeight() != 0))
				.forEach(objectB -> {
			computeTouchList(objectA, objectB);
		}));
	}
	
	private void computeTouchList(PhysicsObject objectA, WorldObject objectB) {
		Collection<TouchInfo> list = objectB.getModel().touchTest(objectA.getModel());
		if(list.isEmpty())
			return;
		if(!(objectA == objectB) && objectB.isPhysically())
			objectA.meanActive((PhysicsObject)objectB);
		
		List<TouchConstraint> list1 = new ArrayList<>(list.size());
		List<TouchConstraint> list2 = new ArrayList<>(list.size());
		
		boolean considerB = !(objectA == objectB) && objectB.isPhysically();
		
		for(TouchInfo ti : list) {
			// A null result means the contact yields no constraint.
			TouchConstraint c = new TouchTestResult(ti).getRevClone().getTouchConstraint(objectA == objectB);
			if(c != null) {
				list1.add(c);
				if(considerB)
					list2.add(c.rev());
			}
		}
		
		if(!list1.isEmpty()) {
			synchronized(tlMap) {
				// Example: ids 2 and 5 give 32767·2 + 5 = 65539 for A's view.
				tlMap.put(INDEX_NUM*objectA.getModel().id + objectB.getModel().id, list1);
				if(considerB)
					tlMap.put(INDEX_NUM*objectB.getModel().id + objectA.getModel().id, list2);
			}
			
			if(considerB) {
				// objectA becomes the leader of objectB, which then skips the top-level force loop
				// and is solved recursively here.
				objectA.setHasChild(true);
				((PhysicsObject)objectB).setActiveCalc(objectA);
			}
		}
	}
	
	private void computeForce() {
		objectList.parallelStream()
		.filter(objectA -> objectA.isPhysically())
		.map(objectA -> (PhysicsObject)objectA)
		.filter(objectA -> objectA.getWeight() != 0)
		.filter(objectA -> objectA.isActiveCalc())
		.forEach(objectA -> {
			final Bool b = new Bool();
			int num = 0;
			// Repeats passes while any contact still exceeds its tolerance; the pass count raises
			// the tolerance and lowers the force scale in TouchBuf.
			do {
				b.set(false);
				computeForce(objectA, b, num++);
			}while(b.value());
		});
	}
	
	private void computeForce(PhysicsObject objectA, Bool b, int i) {
		objectList.parallelStream()
		.map(objectB -> tlMap.get(INDEX_NUM*objectA.getModel().id + objectB.getModel().id))
		.filter(touchList -> touchList != null)
		.map(touchList -> getMaxTouch(touchList, i))
		.filter(max -> max.isPresent())
		.forEach(max -> {
			b.set(true);
			// Only the contact with the largest velocity error in each pair list receives a force
			// in this pass.
			max.get().couputeForce(i);
		});
		
		// Velocities are recomputed so the next pass sees the applied impulses; followers are then
		// solved, and the leader is recomputed again.
		objectA.computePhisics();
		if(objectA.hasChild()) {
			objectList.parallelStream()
			.filter(objectB -> objectB instanceof PhysicsObject)
			.map(objectB -> (PhysicsObject)objectB)
			.filter(objectB -> objectB.isLeader(objectA))
			.forEach(objectB -> computeForce(objectB, b, i));
			
			objectA.computePhisics();
		}
	}
	
	private static Optional<TouchBuf> getMaxTouch(List<TouchConstraint> touchList, int i) {
		return touchList.parallelStream()
		.map(tc -> {
			if(!Double.isFinite(tc.dvObjective)) {
				System.err.println("dvObjective is " + tc.dvObjective);
				return null;
			}
			final MutVector relative = tc.getNewRelative();
			final double dv = tc.dvObjective - Vector.Dot(relative, tc.vec);
			// Tolerance grows with the pass: 0.0125 at pass 0, 0.025 at pass 5.
			if(abs(dv) < E_SIZE*(5+i))
				return null;
			return new TouchBuf(tc, dv, relative);
		})
		.filter(tb -> tb != null)
		.max((a, b) -> Double.compare(abs(a.getDv()), abs(b.getDv())));
	}
	
	public void addObject(WorldObject ... object) {
		for(WorldObject o : object) {
			if(o.isPhysically()) {
				PhysicsObject p = (PhysicsObject)o;
				// Physical objects are initialised with the same steps as a tick's first phase
				// before being listed.
				p.computeCenter();
				p.calcFixPoint();
				p.calcConnectionFunction();
				p.computePhisics();
			}
			objectList.add(o);
		}
	}
	
	public void removeObject(PhysicsObject ... object) {
		for(PhysicsObject o : object) {
			objectList.remove(o);
		}
	}
	
	private static double abs(double a) {
		return a > 0?a:-a;
	}
	
	
	private static class Bool {
		
		private boolean b;
		
		void set(boolean b) {
			this.b = b;
		}
		
		boolean value() {
			return b;
		}
		
	}
	
}
