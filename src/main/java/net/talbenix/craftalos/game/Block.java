/*
 * Abstract building block of a machine part, holding its Shape, an endurance value and a list of
 * adjacent blocks. Endurance goes through setEndurance, which hides the shape and drops its
 * collider at zero, shows it again once endurance is positive, and broadcasts a "!destruct" line
 * through the machine on each change. damage and damagePropagation spend damage on this block and
 * then on wider rings of live neighbours. Adjacency built by addIfAdjacent also drives the
 * connectivity marking of setConnectedRec and destroyIfNotConnected.
 */
package net.talbenix.craftalos.game;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.talbenix.craftalos.phisics.PhysicsProperty;
import net.talbenix.glui.amount.Matrix;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Shape;
import net.talbenix.glui.model.utils.Bound;

public abstract class Block implements PhysicsProperty, MachineProperty {
	private Part parent;
	private Shape model;
	private Matrix tensor;
	private Vector gCenterLocal;
	private MutVector gCenterGlobal = new MutVector();
	
	private double endurance = 1;
	
	private final List<Block> adjacents = new ArrayList<>();
	private boolean connected;
	
	public Shape getModel() {
		return model;
	}
	
	public Part getPart() {
		// A parent cached by cacheParent takes priority over the model's owner, which is cast to
		// Part.
		if(parent != null) return parent;
		else return (Part)model.getOwner();
	}
	
	public Machine getMachine() {
		if(getPart() == null) return null;
		else return getPart().getMachine();
	}
	
	protected void setModel(Shape model) {
		this.model = model;
	}
	
	@Override
	public final double getRemainEndurance() {
		return endurance;
	}
	
	@Override
	public final void setEndurance(double endurance) {
		this.endurance = endurance;
		// Only visibility transitions act, so zeroing an already hidden block only stores the
		// number and onDestroy runs once per destruction.
		if(model.isVisible() && endurance == 0) {
			model.setHasCollider(false);
			model.setVisible(false);
			getMachine().printGlobal(String.format("!destruct %d false", model.id));
			onDestroy();
		} else if(!model.isVisible() && endurance > 0) {
			model.setHasCollider(true);
			model.setVisible(true);
			getMachine().printGlobal(String.format("!destruct %d true", model.id));
		}
	}
	
	protected void onDestroy() {
	}
	
	@Override
	public void resetEndurance() {
		setEndurance(getInitialEndurance());
	}
	
	/**
	 * ダメージを与えます。
	 * @return このブロックを破壊した余りのダメージ (破壊しなかったときは0)
	 */
	public double damage(double damage) {
		// Blocks of a solid machine take no damage and report no remainder.
		if(getMachine().isSolid()) return 0;
		// Holding the machine's monitor keeps this read-then-set of endurance from interleaving
		// with other damage calls on blocks of the same machine.
		synchronized(getMachine()) {
			if(endurance - damage > 0) {
				setEndurance(endurance - damage);
				return 0;
			} else {
				// Example: endurance 3 and damage 5 leave endurance 0 and return 2; damage of
				// exactly 3 also destroys the block and returns 0.
				damage -= endurance;
				setEndurance(0);
				return damage;
			}
		}
	}
	
	/**
	 * ダメージを隣接ブロックを含めて余さず与えます。
	 */
	public void damagePropagation(double damage) {
		if(getMachine().isSolid()) return;
		List<Block> blocks = new LinkedList<Block>();
		blocks.add(this);
		// Breadth-first: each pass damages the live blocks of the current frontier in order,
		// returning once damage is spent, then replaces the frontier with their live neighbours;
		// if no frontier block is alive, leftover damage is dropped.
		while(blocks.stream().anyMatch(b -> b.isAlive())) {
			for(Block b : blocks) {
				if(b.isAlive()) {
					damage = b.damage(damage);
					if(damage <= 0) return;
				}
			};
			// The size is taken before removing, so only the old frontier is taken from the front
			// while new neighbours queue behind it.
			for(int blocks_size = blocks.size(), i = 0; i < blocks_size; i ++) {
				for(Block a : blocks.remove(0).adjacents) {
					if(a.isAlive()) blocks.add(a);
				}
			}
		}
	}
	
	/** 単位密度当たりの重心座標の慣性モーメント */
	protected void setTensor(Matrix tensor) {
		this.tensor = tensor;
	}
	
	protected void setCenterLocal(Vector gCenterLocal) {
		this.gCenterLocal = gCenterLocal;
	}
	
	protected Vector getCenterLocal() {
		return gCenterLocal;
	}
	
	public abstract void setColorType(boolean opaque, boolean dark);
	
	public abstract void writeInfo(StringBuilder sb);
	
	protected void writePlace(StringBuilder sb) {
		MutVector buf = new MutVector();
		getModel().LocalToParent(buf, Vector.X_AXIS);
		sb.append(buf);
		sb.append(", ");
		getModel().LocalToParent(buf, Vector.Y_AXIS);
		sb.append(buf);
		sb.append(", ");
		getModel().LocalToParent(buf, Vector.Z_AXIS);
		sb.append(buf);
		sb.append(", ");
		getModel().LocalToParentCoord(buf, Vector.ZERO);
		sb.append(buf);
	}
	
	@Override
	public void computeCenter() {
		// getCenter returns this cached point, so it is stale until this runs after the model
		// moves.
		getModel().LocalToGlobalCoord(gCenterGlobal, gCenterLocal);
	}
	
	@Override
	public Vector getCenter() {
		return gCenterGlobal;
	}
	
	@Override
	public Matrix getTensor() {
		// Rotates the body-frame tensor into world axes as R·T·Rᵀ.
		Matrix r = getModel().getRotationMatrix();
		return Matrix.product(Matrix.product(r, tensor), r.getTranspose());
	}
	
	public void cacheParent() {
		parent = getPart();
	}
	
	/**
	 * このブロックに隣接するブロックであれば隣接リストに追加します
	 */
	public void addIfAdjacent(Block block) {
		if(isAdjacent(block))
			adjacents.add(block);
	}
	
	public boolean isAdjacent(Block block) {
		// Three copies of this block's bound each get expand(-0.25) and then a 0.5 widening along
		// one axis; the other block is adjacent if any copy crosses its bound.
		Bound bx = new Bound();
		bx.addBound(getModel().getBound());
		bx.expand(-0.25);
		bx.expandX(0.5);
		
		Bound by = new Bound();
		by.addBound(getModel().getBound());
		by.expand(-0.25);
		by.expandY(0.5);
		
		Bound bz = new Bound();
		bz.addBound(getModel().getBound());
		bz.expand(-0.25);
		bz.expandZ(0.5);
		
		if(bx.crossing(block.getModel().getBound()) ||
		by.crossing(block.getModel().getBound()) ||
		bz.crossing(block.getModel().getBound()))
			return true;
		else return false;
	}
	
	public void setConnected(boolean connected) {
		this.connected = connected;
	}
	
	public void setConnectedRec() {
		// Dead blocks stop the flood, and already-marked neighbours are skipped, so cycles in the
		// adjacency graph end the recursion.
		if(!isAlive()) return;
		connected = true;
		adjacents.stream().filter(b -> !b.connected).forEach(b -> b.setConnectedRec());
	}
	
	public void destroyIfNotConnected() {
		// Depends on the flags having been cleared and re-marked by setConnectedRec; any unmarked
		// block is destroyed through setEndurance(0).
		if(!connected) setEndurance(0);
	}
}
