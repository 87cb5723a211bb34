/*
 * Base node of a scene tree. Each model gets an id from a shared counter, a local frame relative
 * to its parent, and a global frame derived from the parent's global frame. Moves and rotations
 * edit only the local frame and set `updated`. `callConfirmCoordinate` then passes that flag down
 * so subclasses recompute global data through `confirmGlobal`. Subclasses then build bounds
 * (`setBound`), emit drawing data (`putDrawData`) and test contacts (`touchTest`). The parent
 * reference is transient; only `parentId` is serialized.
 */
package net.talbenix.glui.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import net.talbenix.glui.amount.Matrix;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.display.DualDrawData;
import net.talbenix.glui.model.utils.Bound;
import net.talbenix.glui.model.utils.TouchInfo;

public abstract class Model implements Serializable{
	private static final long serialVersionUID = 1226074107955115034L;
	/**
	 * This counter is shared by all models. `readObject` raises it past every loaded id so new ids
	 * do not repeat them.
	 */
	private static final AtomicInteger nextId=new AtomicInteger(0);
	
	private transient ModelOwner owner;
	public final int id;
	private CoordinateSystem local;
	private CoordinateSystem global;
	private int parentId=-1;
	private transient ModelGroup parent=null;
	protected transient Bound bound=new Bound();
	private boolean isVisible;
	private transient boolean hasCollider;
	/**
	 * `updated` starts true, so the first confirmation always computes the global frame.
	 */
	private transient boolean updated=true;

	public Model(){
		this(true);
	}
	public Model(boolean isVisible){
		this(isVisible,true);
	}
	public Model(boolean isVisible,boolean hasCollider){
		id=nextId.getAndIncrement();
		this.isVisible=isVisible;
		this.hasCollider=hasCollider;
		local=new CoordinateSystem(id);
		global= new CoordinateSystem(id);
	}
	public void fix(){}
	public final void setOwner(ModelOwner o){
		owner=o;
	}
	public void setOwnerRec(ModelOwner o){
		setOwner(o);
	}
	public final ModelOwner getOwner(){
		// A model without its own owner reports its nearest ancestor's owner.
		if(owner==null&&getParent()!=null) return getParent().getOwner();
		return owner;
	}
	public final void callConfirmCoordinate(){
		confirmCoordinate(false);
	}
	protected final void confirmCoordinate(boolean updated){
		// The caller's flag is OR-ed with this model's own, so a change in any ancestor forces
		// every descendant to recompute; the flag is cleared afterwards.
		onConfirmCoordinate(this.updated||updated);
		this.updated=false;
	}
	public abstract void onConfirmCoordinate(boolean updated);

	public abstract boolean setBound();
	public abstract void putDrawData(DualDrawData data);

	public final CoordinateSystem getCoordinateSystem(){
		return local;
	}
	public final void setCoordinateSystem(CoordinateSystem c){
		local.set(c);
		updated=true;
	}
	public final void moveL(Vector move){
		moveL(move,1);
	}
	public final void moveL(Vector move,double rate){
		MutVector mp=new MutVector();
		// The step is rotated into parent axes with no offset. For example, if the local x axis is
		// the parent's y axis, `moveL((1,0,0))` moves the center by (0,1,0).
		LocalToParent(mp,move);
		local.move(mp, rate);
		updated=true;
	}
	public final void moveP(Vector move){
		moveP(move,1);
	}
	public final void moveP(Vector move,double rate){
		local.move(move,rate);
		updated=true;
	}
	public final void moveToP(Vector v){
		local.setCenter(v);
		updated=true;
	}
	public final void rotateL(Vector center,Vector axis,double angle){
		MutVector pc=new MutVector();
		MutVector pv=new MutVector();
		// The center is a point, so it takes the full transform; the axis only takes the rotation.
		LocalToParentCoord(pc,center);
		LocalToParent(pv,axis);
		rotateP(pc, pv, angle);
	}
	public final void rotateP(Vector center,Vector axis,double angle){
		local.rotate(center,axis,angle);
		updated=true;
	}
	public final void rotateToP(Vector center,Vector axis,double angle){
		// The axes are reset, but `rotateP` also swings the current center about the given point,
		// so the position changes unless it lies on the axis line.
		setRotation(Vector.X_AXIS, Vector.Y_AXIS, Vector.Z_AXIS);
		rotateP(center, axis, angle);
	}
	public final void setRotation(Vector x_axis,Vector y_axis,Vector z_axis){
		local.setAxis(x_axis, y_axis, z_axis);
		updated=true;
	}
	public final void setPosition(Vector pos){
		local.setCenter(pos);
		updated=true;
	}
	public final void setParent(ModelGroup parent){
		this.parent=parent;
		// -1 marks no parent, the same id `WORLD` uses.
		parentId=parent!=null?parent.id:-1;
		updated=true;
	}
	public final ModelGroup getParent(){
		return parent;
	}
	public final int getParentId() {
		return  parentId;
	}
	/**
	 * True for this model itself and for any ancestor.
	 */
	public final boolean isParent(Model p){
		if(this==p) return true;
		if(getParent()!=null) return getParent().isParent(p);
		return false;
	}
	protected final void confirmGlobal(){
		// This reads the parent's global frame, so the parent must be confirmed first;
		// `ModelGroup` calls `confirmGlobal` before recursing into its children.
		if(parent!=null) ((Model)parent).global.LocalToParent(global,local);
		else CoordinateSystem.WORLD.LocalToParent(global,local);
	}
	public final Matrix getRotationMatrix(){
		return global.getMatrix();
	}

	/**
	 * The Global conversions use the global frame; the Parent conversions below use the local
	 * frame.
	 */
	public final void LocalToGlobalCoord(MutVector dst,Vector src){
		global.LocalToParentCoord(dst, src);
	}
	public final void LocalToGlobal(MutVector dst,Vector src){
		global.LocalToParent(dst, src);
	}
	public final void GlobalToLocalCoord(MutVector dst,Vector src){
		global.ParentToLocalCoord(dst, src);
	}
	public final void GlobalToLocal(MutVector dst,Vector src){
		global.ParentToLocal(dst, src);
	}
	public final void LocalToParentCoord(MutVector dst,Vector src){
		local.LocalToParentCoord(dst,src);
	}
	public final void LocalToParent(MutVector dst,Vector src){
		local.LocalToParent(dst,src);
	}
	public void resetBound(){
		bound=new Bound();
	}
	public final Bound getBound(){
		return bound;
	}
	public Collection<TouchInfo> touchTest(Model m){
		// A concurrent queue is used because groups add results from parallel streams.
		Collection<TouchInfo> rtn=new ConcurrentLinkedQueue<TouchInfo>();
		touchTest(m,rtn);
		return rtn;
	}
	public final void touchTest(Model m,Collection<TouchInfo> list){
		// Both models need colliders, and the bound overlap check filters pairs before the
		// subclass test.
		if(hasCollider()&&m.hasCollider()&&getBound().crossing(m.getBound()))
			onTouchTest(m,list);
	}
	protected abstract void onTouchTest(Model m,Collection<TouchInfo> list);

	public boolean hasCollider(){
		return hasCollider;
	}
	public void setHasCollider(boolean hasCollider) {
		this.hasCollider=hasCollider;
	}
	public boolean isVisible(){
		return isVisible;
	}
	public void setVisible(boolean visible){
		isVisible=visible;
	}
	@Override
	public boolean equals(Object o){
		if(o instanceof Model){
			if(((Model)o).id==id) return true;
			return false;
		}
		return false;
	}
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
		in.defaultReadObject();
		// The counter becomes max(current, id+1); for example, loading id 7 while it is at 3 sets
		// it to 8.
		nextId.accumulateAndGet(id+1, Math::max);
	}
}
