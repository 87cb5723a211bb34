/*
 * Simulates rigid parts linked in a parent–child tree: forces and torques are queued on each part,
 * and converted into buffered velocities. Later they are committed as movement of the part's
 * model. A force on a child is passed through its connection, which splits it into a share kept by
 * the child and a share forwarded to the parent. The share sent to the parent may climb further up
 * the tree. PhysicsParent calls the methods in a fixed order each tick: calcFixPoint,
 * calcConnectionFunction, addWeightForce, then computePhisics, and afterwards computeMove. The
 * force and torque queues are locked because callers running in parallel add to them.
 */
package net.talbenix.craftalos.phisics;

import java.util.ArrayList;
import java.util.List;

import net.talbenix.craftalos.game.ConnectionBlock;
import net.talbenix.craftalos.game.parts.MotorBlock;
import net.talbenix.craftalos.game.parts.SuperMotorBlock;
import net.talbenix.glui.amount.Matrix;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.ModelGroup;

public abstract class PhysicsObject extends WorldObject implements PhysicsProperty {
	
	/**
	 * Default connection whose keepConnection, calcFixPoint and calcFunction callbacks do nothing;
	 * every object holds it until setConnection replaces it.
	 */
	private static final Connection DIRECT_CONNECTION = new Connection() {
		
		@Override
		public void keepConnection() {
			//does nothing
		}
		
		@Override
		public void calcFixPoint() {
			//does nothing
		}
		
		@Override
		public void calcFunction() {
			//does nothing
		}
		
	};
	
	private Connection connection = DIRECT_CONNECTION;
	
    private final List<PhysicsObject> children = new ArrayList<>();
    
    /**
     * Activity score: negative after setConnection, meaning activity is forwarded to the parent;
     * otherwise clamped to 0..50 and decayed each tick in updateActive.
     */
    private double active = 0;
    
    private boolean hasChild = false;
    
    /**
     * Set by PhysicsParent when another object touches this one; a non-null leader keeps this
     * object out of the top-level force loop.
     */
    private PhysicsObject leader = null;
    
    /**
     * movementG is the committed velocity; movementBufG is the pending one built by
     * computePhisics; the two full* fields add the parent's motion on top.
     */
    private final Movement movementG = new Movement();
	
	private final Movement movementBufG = new Movement();
	
	private final Movement fullMovementG = new Movement();
	
	private final Movement fullMovementBufG = new Movement();
	
	private final List<Force> forceListG = new ArrayList<>();
	
	private final List<MutVector> torqueListG = new ArrayList<>();
	
	public PhysicsObject(ModelGroup model) {
		super(model);
	}
	
	/**
	 * The child's model is also added to this model group, so the model tree mirrors the physics
	 * tree.
	 */
	protected void addChild(PhysicsObject o) {
        children.add(o);
        ((ModelGroup)getModel()).addModels(o.getModel());
    }
	
	protected void removeChild(PhysicsObject o) {
        children.remove(o);
        ((ModelGroup)getModel()).removeModel(o.getModel());
    }
    
    public List<PhysicsObject> getChildren() {
    	return children;
    }
	
	public abstract int getSingleWeight();
	
	public abstract Vector getSingleCenter();
	
	public final double getMoment(Vector center, Vector direction) {
		// Direction is normalised only when not already unit length, e.g. (0,2,0) becomes (0,1,0).
		final Vector dire = (direction.getSize() == 1)?direction:new MutVector().set(direction).resize(1);
		double moment = getMomentSub(center, dire);
		// Motor connections get a fixed extra 500 of rotational inertia.
		if(connection instanceof MotorBlock || connection instanceof SuperMotorBlock)
			moment += 500;
		return moment;
	}
	
	private final double getMomentSub(Vector center, Vector direction) {
		// Parallel-axis rule: d·T·d plus m·r², with r the center's offset perpendicular to the
		// axis; weight 2 at distance 3 adds 18.
		MutVector r = new MutVector().set(getCenter(), center).toOrthogonal(direction);
		return Vector.Dot(direction, getTensor().fromRight(direction)) + getWeight() * r.getSize() * r.getSize();
	}
	
	private Vector getMomentCenter() {
		if(connection instanceof MotorBlock)
			return ((MotorBlock)connection).getConnectionPoint();
		return getCenter();
	}
	
	/**
	 * Effective mass felt at the force's point of action. Parent and child shares are combined
	 * like resistors in parallel, pm·cm/(pm+cm): pm=4, cm=4 gives 2. If one share is zero, the
	 * other is returned alone.
	 */
	public final double getFakeWeight(Force force) {
		if(getParent() != null) {
			final Connection.SplitedTorqueForce sf = connection.splitForce(force);
			double pm = (sf.pForce == null)?0:((PhysicsObject)getParent()).getFakeWeight(sf.pForce);
			// When the child also receives a torque share, its full weight is used for the force
			// part instead of the lever-reduced value.
			double cm = (sf.cForce == null)?0:(sf.cTorque == null)?getFakeWeightSub(sf.cForce):getWeight();
			final double cmt = (sf.cTorque == null)?0:getFakeWeightByTorque(sf.cTorque, force.getPoint());
			// Force-based and torque-based masses are merged with the same parallel rule.
			if(cm != 0 && cmt != 0)
				cm = cm*cmt/(cm+cmt);
			else if(cmt != 0)
				cm = cmt;
			if(pm == 0 && cm == 0)
				System.err.println("Weight is 0");
			if(pm == 0)
				return cm;
			if(cm == 0)
				return pm;
			final double m = pm*cm/(pm+cm);
			if(m < 0)
				throw new RuntimeException();
			return m;
		}
		return getFakeWeightSub(force);
	}
	
	/**
	 * Returns m·I/(I + m·|r|·|r×f̂|), so a lever arm lowers the felt mass: m=2, I=6, |r|=1, arm 1
	 * gives 12/8 = 1.5. A zero force returns the plain weight.
	 */
	private double getFakeWeightSub(Force force) {
		if(force.getForce().getSize() == 0)
			return getWeight();
		MutVector r = new MutVector().set(getMomentCenter(), force.getPoint());
		final MutVector f = new MutVector().set(force.getForce()).resize(1);
		final MutVector rf = MutVector.Cross(r, f);
		final double m = getWeight();
		// A line of action through the moment center has no lever arm, so the full weight applies.
		if(rf.getSize() == 0)
			return m;
		final double I = getMoment(getMomentCenter(), rf);
		return m*I/(I+m*r.getSize()*rf.getSize());
	}
	
	private double getFakeWeightByTorque(Vector torque, Vector pos) {
		// r is the offset from the moment center, projected perpendicular to the torque axis; the
		// result is I/(|torque|·|r|).
		MutVector r = new MutVector().set(getMomentCenter(), pos).toOrthogonal(torque);
		final double I = getMoment(getMomentCenter(), torque);
		return I/(torque.getSize() * r.getSize());
	}
	
	public String getConnectionIdent() {
		if(connection instanceof ConnectionBlock)
			return ((ConnectionBlock)connection).getIdent();
		else
			return null;
	}
	
	public void setConnection(Connection c) {
		this.connection = c;
		// Marks the object as connected, so addActive sends its activity to the parent.
		active = -1;
	}
	
	public void stopMotion() {
		movementG.reset();
		movementBufG.reset();
		forceListG.clear();
		torqueListG.clear();
	}
	
	public void addForce(Force f) {
		// Written as !(size > 0) so that zero and NaN sizes are both dropped.
		if(!(f.getForce().getSize() > 0))
			return;
		
		if(getParent() != null) {
			final Connection.SplitedTorqueForce stf = connection.splitForce(f);
			addSplitedTorqueForce((PhysicsObject)getParent(), stf);
		}else
			addForceSub(f);
	}
	
	private void addForceSub(Force f) {
		synchronized(forceListG) {
			forceListG.add(f);
		}
	}
	
	public void addTorque(MutVector t) {
		if(!(t.getSize() > 0))
			return;
		
		if(getParent() != null) {
			final Connection.SplitedTorqueForce stf = connection.splitTorque(t);
			addSplitedTorqueForce((PhysicsObject)getParent(), stf);
		}else
			addTorqueSub(t);
	}
	
	private void addTorqueSub(MutVector t) {
		synchronized(torqueListG) {
			torqueListG.add(t);
		}
	}
	
	/**
	 * Parent shares re-enter the parent's addForce/addTorque and may be split again there; child
	 * shares are queued locally without further splitting.
	 */
	private void addSplitedTorqueForce(PhysicsObject parent, Connection.SplitedTorqueForce stf) {
		if(stf.pForce != null)
			parent.addForce(stf.pForce);
		if(stf.cForce != null)
			addForceSub(stf.cForce);
		if(stf.pTorque != null)
			parent.addTorque(stf.pTorque);
		if(stf.cTorque != null)
			addTorqueSub(stf.cTorque);
	}
	
	public void addWeightForce(Vector f) {
		// Gravity is scaled by this part's own weight and applied at its own center, then repeated
		// for each child, so every part adds only its own load.
		if(getSingleWeight() > 0) {
			final MutVector wf = new MutVector().set(f).scale(getSingleWeight());
			addForce(new Force(new MutVector().set(getSingleCenter()), wf));
		}
		children.stream()
		.forEach(c -> c.addWeightForce(f));
	}
	
	public void setMoveBuf(Vector move) {
		movementBufG.setMove(move);
	}
	
	public MutVector getMoveBuf(MutVector dst) {
		return dst.set(movementBufG.getMove());
	}
	
	public void setRotationBuf(Vector rotation) {
		movementBufG.setRotate(rotation);
	}
	
	public Vector getRotationBuf() {
		return movementBufG.getRotate();
	}
	
	void calcFixPoint() {
		// Children are handled before this object's own connection, both here and in
		// calcConnectionFunction.
		children.stream()
		.forEach(c -> c.calcFixPoint());
		connection.calcFixPoint();
	}
	
	/**
	 * 
	 * 溜まった力とトルクを速度に変換し、子についても同様に算出する
	 * 
	 */
	protected void computePhisics() {
		// A weightless object discards queued loads; the later force check is then skipped because
		// the list is empty.
		if(getWeight() <= 0) {
			synchronized(forceListG) {
				forceListG.clear();
			}
			synchronized(torqueListG) {
				torqueListG.clear();
			}
		}
		
		MutVector force = null;
		MutVector torque = null;
		synchronized(forceListG) {
			if(!forceListG.isEmpty()) {
				final MutVector buf = new MutVector();
				force = new MutVector();
				torque = new MutVector();
				
				for(Force f : forceListG) {
					force.add(f.getForce());
					buf.set(getCenter(), f.getPoint());
					// Each force adds its vector to the sum and r×F about the current center to
					// the torque.
					torque.add(MutVector.Cross(buf, f.getForce()));
				}
				forceListG.clear();
			}
		}
		
		if(force != null && force.getSize() > 0) {
			// Linear acceleration a = F/m added to the buffered velocity.
			movementBufG.acclMove(force.scale(1d/getWeight()));
		}
		
		if(torque != null && torque.getSize() > 0) {
			movementBufG.acclRotate(torque.scale(1/getMoment(getMomentCenter(), torque)));
		}
		
		synchronized(torqueListG) {
			if(!torqueListG.isEmpty()) {
				for(MutVector v : torqueListG)
					movementBufG.acclRotate(v.scale(1/getMoment(getMomentCenter(), v)));
				torqueListG.clear();
			}
		}
		connection.keepConnection();
		synchronized(fullMovementBufG) {
			if(getParent() == null)
				fullMovementBufG.set(movementBufG);
			else {
				// A child's full velocity is the parent's buffered velocity at the child's center,
				// plus the parent's angular velocity, plus the child's own relative movement.
				fullMovementBufG.setMove(getParent().getNewMove(getCenter()));
				fullMovementBufG.setRotate(((PhysicsObject)getParent()).fullMovementBufG.getRotate());
				fullMovementBufG.accl(movementBufG);
			}
		}
		// Children run after the parent because they read its fresh fullMovementBufG.
		children.stream()
		.forEach(c -> c.computePhisics());
	}
	
	
	void calcConnectionFunction() {
		children.stream()
		.forEach(c -> c.calcConnectionFunction());
		connection.calcFunction();
	}
	
	protected void computeMove() {
		if(getWeight() <= 0)
			return;	
		
		// Commits the buffered velocity; the full velocity is assembled the same way as in
		// computePhisics, but from committed values.
		movementG.set(movementBufG);
		if(getParent() == null)
			fullMovementG.set(movementG);
		else {
			fullMovementG.setMove(getParent().getMove(getCenter()));
			fullMovementG.setRotate(((PhysicsObject)getParent()).fullMovementG.getRotate());
			fullMovementG.accl(movementG);
		}
		
		// Children run after this object's fullMovementG is set, since their getMove calls read
		// it.
		children.parallelStream()
		.forEach(c -> {
			c.computeMove();
		});
		updateActive();
		
		// Moves the model while connected (negative score) or while the score exceeds 0.5;
		// otherwise the object is considered at rest and its motion is cleared.
		if(active < 0 || active > 0.5) {
			final MutVector buf = new MutVector();
			getModel().GlobalToLocal(buf, movementG.getMove());
			// Movement and rotation are scaled by SPEED_RATE before being applied in local
			// coordinates.
			getModel().moveL(buf, PhysicsParent.SPEED_RATE);
			MutVector gcl = new MutVector();
			getModel().GlobalToLocalCoord(gcl, getCenter());
			getModel().GlobalToLocal(buf, movementG.getRotate());
			getModel().rotateL(gcl, buf, buf.getSize() * PhysicsParent.SPEED_RATE);
		}else {
			stopMotion();
		}
	}
	
	private void updateActive() {
		addActive(movementG.calcActiveScore());
		if(active >= 0) {
			if(active > 50)
				active = 50;
			if(active > 0) {
				// Decay step: score 10 becomes 10·0.85 − 0.75 = 7.75; the result is clamped to
				// 0..50.
				active = active*0.85 - 0.75;
			}
			if(active < 0) {
				active = 0;
			}
		}
	}

	public void meanActive(PhysicsObject objectB) {
		synchronized(this) {
			synchronized(objectB) {
				// The average is truncated to int and shared by both objects: scores 3 and 6 both
				// become 4.
				final int meanActive = (int)((active + objectB.active)/2);
				active = meanActive;
				objectB.active = meanActive;
			}
		}
	}
	
	private synchronized void addActive(double a) {
		// A connected object passes 75% of its activity up to the parent.
		if(active >= 0)
			active += a;
		else
			((PhysicsObject)getParent()).addActive(a*0.75);
	}
	
	public void setActive(double active) {
		this.active = active;
	}
	

	@Override
	public MutVector getMove(Vector c) {
		return getSelfMove(c, fullMovementG);
	}

	
	MutVector getMoveWithoutRotation(Vector pos) {
		return addParentMove(pos, false, new MutVector().set(movementG.getMove()));
	}
	
	@Override
	public MutVector getNewMove(Vector c) {
		synchronized(fullMovementBufG) {
			return getSelfMove(c, fullMovementBufG);
		}
	}
	
	private MutVector getSelfMove(Vector pointG, Movement movG) {
		// Velocity of a point: ω × (p − center) + linear velocity.
		final MutVector buf = new MutVector().set(getCenter(), pointG);
		final MutVector bufMove = MutVector.Cross(movG.getRotate(), buf);
		bufMove.add(movG.getMove());
		return bufMove;
	}
	
	private MutVector addParentMove(Vector pointG, boolean useNew, MutVector bufMove) {
		if(getParent() != null) {
			final Vector parentMove;
			if(useNew)
				parentMove = getParent().getNewMove(pointG);
			else
				parentMove = getParent().getMove(pointG);
			bufMove.add(parentMove);
		}
		return bufMove;
	}
	
	public void clear() {
		children.clear();
		((ModelGroup)getModel()).clearChildren();
	}
	
	public static Matrix getBoxTensor(double x, double y, double z, double m) {
		// Solid box inertia; a 1×1×1 box of mass 12 gives 2 on each axis.
		return new Matrix(
				m*(y*y + z*z)/12,                     0,                     0,
				                    0, m*(z*z + x*x)/12,                     0,
				                    0,                     0, m*(x*x + y*y)/12
		);
	}
	
	public static Matrix getOffsetTensor(Vector r, double m) {
		// Inertia tensor of point mass m at offset r from the reference point.
		return new Matrix(
				m*(r.getY()*r.getY() + r.getZ()*r.getZ()), -m*r.getX()*r.getY(), -m*r.getX()*r.getZ(),
				-m*r.getY()*r.getX(), m*(r.getX()*r.getX() + r.getZ()*r.getZ()), -m*r.getY()*r.getZ(),
				-m*r.getZ()*r.getX(), -m*r.getZ()*r.getY(), m*(r.getX()*r.getX() + r.getY()*r.getY())
		);
	}

	public boolean isActiveCalc() {
		if(leader == null)
			return true;
		else
			return false;
	}
	
	public boolean isLeader(PhysicsObject leader) {
		if(this.leader == leader)
			return true;
		else
			return false;
	}

	public void setActiveCalc(PhysicsObject leader) {
		this.leader = leader;
	}
	
	public boolean hasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}
	
}
