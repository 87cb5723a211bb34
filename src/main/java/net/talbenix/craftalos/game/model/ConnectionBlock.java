/*
 * Joins a parent part to a child part and registers itself as the child's connection on
 * construction. Destroying it also destroys the child. Blocks in the same part use the ordinary
 * adjacency test, while a block in another part counts as adjacent only across the faces a
 * subclass marks as connection faces.
 */
package net.talbenix.craftalos.game.model;

import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.Part;
import net.talbenix.craftalos.phisics.Connection;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Face;
import net.talbenix.glui.model.utils.Bound;

public abstract class ConnectionBlock extends FunctionalBlock implements Connection{

	protected final Machine machine;
	
	protected final Part parent;
	
	protected final Part child;
	
	public ConnectionBlock(Machine root, String ident, Part parent, Part child) {
		super(ident);
		this.machine = root;
		this.parent = parent;
		this.child = child;
		child.setConnection(this);
		
	}
	
	public Part getChild() {
		return child;
	}
	
	@Override
	protected void onDestroy() {
		child.destroy();
	}

	@Override
	public boolean isAdjacent(Block block) {
		if(getPart() == block.getPart()) {
			return super.isAdjacent(block);
		}
		for(int i=0;i<getModel().getFacesNum();i++) {
			if(!isConnectionFace(i)) continue;

			Bound bound = new Bound();
			bound.addBound(getModel().getBound());
			bound.expand(-0.25);
			Face face = getModel().getFacesArray()[i];
			// A point a quarter unit outside the face centroid, along its normal, is given to the
			// shrunk bound before the crossing test.
			MutVector v = new MutVector().set(face.getA()).add(face.getB()).add(face.getC()).scale(1.0/3).add(face.getNormal(),0.25);
			bound.set(v);
			if(bound.crossing(block.getModel().getBound())) return true;
		}
		return false;
	}
	
	
	/**
	 * Target point of connection between Parent - Child.
	 * Locate on Parent.
	 * @return point.
	 */
	public abstract Vector getConnectionPoint();

	public abstract boolean isConnectionFace(int i);

	public abstract void setCollidability();
}
