/*
 * Base for a block inside a part, holding its shape, inertia tensor, center and endurance
 * (0.0-1.0) and a list of adjacent blocks. Endurance changes hide or restore the shape and its
 * collider and announce this through the machine. damage and damagePropagation spend damage across
 * adjacent blocks breadth-first. setConnectedRec marks blocks reachable through living adjacents,
 * and destroyIfNotConnected zeroes the unmarked ones, so flags must be cleared with setConnected
 * beforehand.
 */
package net.talbenix.craftalos.game.model;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.MachineProperty;
import net.talbenix.craftalos.game.Part;
import net.talbenix.craftalos.phisics.PhysicsProperty;
import net.talbenix.glui.amount.Matrix;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Shape;
import net.talbenix.glui.model.utils.Bound;

public abstract class Block implements PhysicsProperty, MachineProperty {
	/**
	 * Filled by cacheParent, and until then getPart asks the model's owner.
	 */
	private Part parent;
	
	/**
	 * The model of this block.
	 */
	private Shape model;
	
	/**
	 * Moment of enertia tensor of this block.
	 */
	private Matrix tensor;
	
	/**
	 * Center coordinate of this block(relative to model center).
	 */
	private Vector gCenterLocal;
	
	/**
	 * Center coordinate of this block(global coordinate).
	 */
	private MutVector gCenterGlobal = new MutVector();

	/**
	 * Endurance of this block(0.0-1.0)
	 */
	private double endurance = 1;
	
	/**
	 * Blocks connected to this block.
	 */
	private final List<Block> adjacents = new ArrayList<>();
	
	private boolean connected;
	
	public Shape getModel() {
		return model;
	}
	
	public Part getPart(){
		if(parent != null) {
			return parent;
		}
		return (Part)model.getOwner();
	}
	
	public Machine getMachine() {
		if(getPart() == null) return null;
		return getPart().getMachine();
	}
	
	protected void setModel(Shape model) {
		this.model = model;
	}
	
	@Override
	public final double getRemainEndurance() {
		return endurance;
	}
	
	@Override
	public final void setEndurance(double e) {
		this.endurance = e;
		// Only a change of visibility acts, so setting 0 on an already hidden block does not call
		// onDestroy again.
		if(model.isVisible() && endurance == 0) {
			model.setHasCollider(false);
			model.setVisible(false);
			getMachine().printGlobal(String.format("!destruct %d false", model.id));
			onDestroy();
		}else if(!model.isVisible() && e > 0) {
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
	 * 
	 * @param damage
	 * @return residual part of damage
	 */
	public double damage(double damage) {
		// Blocks of a solid machine take no damage and absorb all of it.
		if(getMachine().isSolid()) return 0;
		
		synchronized (getMachine()) {
			if(endurance - damage > 0) {
				setEndurance(endurance - damage);
				return 0;
			}else {
				// Example: endurance 0.3 and damage 0.5 destroy the block and return 0.2. An exact
				// match also destroys it and returns 0.
				damage -= endurance;
				setEndurance(0);
				return damage;
			}
		}
	}
	
	/**
	 * Each round applies the remaining damage to every living block in the list in order, then
	 * replaces the list with the living neighbours of that round, which may repeat. It stops when
	 * the damage is spent or no listed block is alive.
	 */
	public void damagePropagation(double damage1) {
		if(getMachine().isSolid()) return;
		
		List<Block> blocks = new LinkedList<>();
		blocks.add(this);
		double damage = damage1;
		while(blocks.stream().anyMatch(b -> b.isAlive())) {
			for(Block b : blocks) {
				if(b.isAlive()) {
					damage = b.damage(damage);
					if(damage <= 0) {
						return;
					}
				}
			}
			
			// The size is fixed first so that neighbours appended in this round are not expanded
			// until the next one.
			int blocksSize = blocks.size();
			for(int i=0;i<blocksSize;i++) {

				for(Block a : blocks.remove(0).adjacents) {
					if(a.isAlive()) {
						blocks.add(a);
					}
				}
			}
		}
	}
	
	protected void setTensor(Matrix tensor) {
		this.tensor = tensor;
	}
	
	protected void setCenterLocal(Vector gCenterLocal) {
		this.gCenterLocal = gCenterLocal;
	}
	
	protected Vector getCenterLocal() {
		return gCenterLocal;
	}
	
	public abstract void setColorType(boolean opaque, boolean isSensor);
	
	public abstract void writeInfo(StringBuilder b);
	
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
		getModel().LocalToGlobalCoord(gCenterGlobal, gCenterLocal);
	}
	
	@Override
	public Vector getCenter() {
		return gCenterGlobal;
	}

	@Override
	public Matrix getTensor() {
		Matrix r = getModel().getRotationMatrix();
		// Rotates the local tensor into global axes as R·T·Rᵀ.
		return Matrix.product(Matrix.product(r,tensor),r.getTranspose());
	}

	public abstract String getFactoryName();

	public void cacheParent() {
		parent = getPart();
	}

	public void addIfAdjacent(Block block) {
		if(isAdjacent(block)) {
			adjacents.add(block);
		}
	}

	/**
	 * Each box is the block's bound shrunk by 0.25 and then stretched by 0.5 along one axis, so it
	 * reaches across a face into a neighbour but not across an edge or a corner.
	 */
	public boolean isAdjacent(Block block) {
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
		if(bx.crossing(block.getModel().getBound())
				|| by.crossing(block.getModel().getBound())
				|| bz.crossing(block.getModel().getBound())) return true;

		return false;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}
	
	public void setConnectedRec() {
		// Dead blocks end the walk, and the filter stops already marked blocks from being visited
		// again.
		if(!isAlive()) return;
		connected = true;
		adjacents.stream().filter(b -> !b.connected).forEach(b -> b.setConnectedRec());
	}

	public void destroyIfNotConnected() {
		if(!connected) setEndurance(0);
	}
}
