/*
 * Functional block joining a parent part to a child part, keeping the machine and both parts.
 * Destroying it also destroys the child part. Adjacency to blocks of other parts is judged only at
 * the faces a subclass marks as connection faces.
 */
package net.talbenix.craftalos.game;

import net.talbenix.craftalos.phisics.Connection;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Face;
import net.talbenix.glui.model.utils.Bound;

/**
 * 連結部分を持つ機能ブロック。
 */
public abstract class ConnectionBlock extends FunctionalBlock implements Connection {
	protected final Machine machine;
	protected final Part parent, child;
	
	public ConnectionBlock(Machine root, String ident,
				Part parent,
				Part child) {
		super(ident);
		this.machine = root;
		this.parent = parent;
		this.child = child;
	}

	public Part getChild() {
		return child;
	}
	
	/**
	 * ブロックの破壊時に子パーツも破壊する
	 */
	@Override
	protected void onDestroy() {
		child.destroy();
	}
	
	/** 固定部（兄弟）がこのブロックに隣接するブロックであるか */
	@Override
	public boolean isAdjacent(Block block) {
		// Blocks within the same part use the ordinary three-box test.
		if(getPart() == block.getPart())
			return super.isAdjacent(block);
		
		for(int i = 0; i < getModel().getFacesNum(); i ++) {
			if(isConnectionFace(i)) {
				Bound bound = new Bound();
				bound.addBound(getModel().getBound());
				bound.expand(- 0.25);
				
				Face face = getModel().getFacesArray()[i];
				// The probe is the face centroid pushed 0.25 along the face normal; the shrunken
				// bound is set from that point and tested against the other block.
				MutVector v = new MutVector().set(face.getA()).add(face.getB()).add(face.getC())
						.scale(0.3333333333333333).add(face.getNormal(), 0.25);
				bound.set(v);
				if(bound.crossing(block.getModel().getBound())){
					return true;
				}
			}
		}
		return false;
		
	}
	
	public abstract Vector getConnectionPoint();
	
	public abstract boolean isConnectionFace(int index);
	
	/**
	 * 連結部分が乗客等を衝突させ得るかどうかを設定する。
	 */
	public abstract void setCollidability();
}
