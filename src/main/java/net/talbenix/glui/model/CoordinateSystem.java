/*
 * Holds a frame made of an origin (`center`) and three axis vectors, all given in the parent's
 * frame. The setters and the move and rotate methods edit that frame and call `changed()`.
 * `LocalToParent` maps local vectors into parent space by treating the axes as matrix columns.
 * `ParentToLocal` applies the transpose instead. The frame-to-frame `LocalToParent` composes
 * frames, so a parent's global frame applied to a child's local frame gives the child's global
 * frame. Both serialization paths store the center and the x and y axes, then rebuild z as their
 * cross product.
 */
package net.talbenix.glui.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import net.talbenix.glui.amount.FastSerializable;
import net.talbenix.glui.amount.Matrix;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;

public final class CoordinateSystem implements Serializable,FastSerializable {
	private static final long serialVersionUID = 1482002346225649687L;
	/**
	 * `WORLD` has id -1 and starts as identity, so composing through it copies the source frame
	 * unchanged.
	 */
	public static final CoordinateSystem WORLD=new CoordinateSystem(-1);

	private MutVector center;
	private MutVector x_axis;
	private MutVector y_axis;
	private transient MutVector z_axis;
	private transient int id;
	private transient boolean changed=false;
	/**
	 * `identity` starts true and is cleared by every mutator, including `set()`, even when the new
	 * values equal the axes.
	 */
	private transient boolean identity=true;

	public CoordinateSystem(int id){
		center= new MutVector().set(Vector.ZERO);
		x_axis= new MutVector().set(Vector.X_AXIS);
		y_axis= new MutVector().set(Vector.Y_AXIS);
		z_axis= new MutVector().set(Vector.Z_AXIS);
		this.id=id;
	}
	public void cloneCopy(CoordinateSystem original) {
		// Returns early only when the id and all four vectors already match.
		if(same(original)) return;
		id=original.id;
		set(original);
	}
	public void set(CoordinateSystem cs) {
		center.set(cs.center);
		x_axis.set(cs.x_axis);
		y_axis.set(cs.y_axis);
		z_axis.set(cs.z_axis);
		changed();
	}
	public void setId(int id) {
		this.id=id;
	}
	public int getId() {
		return id;
	}
	public void setCenter(Vector center) {
		this.center.set(center);
		changed();
	}
	public Vector getCenter() {
		return center;
	}
	public void setAxis(Vector x_axis,Vector y_axis,Vector z_axis) {
		this.x_axis.set(x_axis);
		this.y_axis.set(y_axis);
		this.z_axis.set(z_axis);
		changed();
	}
	public void move(Vector move,double rate) {
		center.add(move,rate);
		changed();
	}
	/**
	 * @param axis は単位ベクトルじゃなくても扱えます。
	*/
	public void rotate(Vector axis,double angle) {
		// The size is compared with exactly 1, so any rounding difference makes a normalized copy;
		// the caller's vector is never resized.
		if(axis.getSize()!=1) axis=new MutVector().set(axis).resize(1);
		x_axis.rotate(axis, angle);
		y_axis.rotate(axis, angle);
		z_axis.rotate(axis, angle);
		changed();
	}
	/**
	 * @param axis は単位ベクトルじゃなくても扱えます。
	*/
	public void rotate(Vector center,Vector axis,double angle) {
		if(axis.getSize()!=1) axis=new MutVector().set(axis).resize(1);
		// The center is rotated about the given point; the axes are directions, so they are
		// rotated about the axis alone.
		this.center.rotate(center, axis, angle);
		rotate(axis, angle);
		changed();
	}
	public void LocalToParentCoord(MutVector dst,Vector src){
		LocalToParent(dst, src);
		dst.add(center);
	}
	public void LocalToParent(MutVector dst,Vector src) {
		// The axes are the columns. For example, with x_axis=(0,1,0), src=(1,0,0) gives
		// dst=(0,1,0).
		double x=x_axis.getX()*src.getX()+y_axis.getX()*src.getY()+z_axis.getX()*src.getZ();
		double y=x_axis.getY()*src.getX()+y_axis.getY()*src.getY()+z_axis.getY()*src.getZ();
		double z=x_axis.getZ()*src.getX()+y_axis.getZ()*src.getY()+z_axis.getZ()*src.getZ();
		dst.set(x,y,z);
	}
	public void ParentToLocalCoord(MutVector dst,Vector src) {
		dst.set(src);
		// The center is subtracted first. `dst` is then passed as both arguments, which works
		// because `ParentToLocal` reads every component into locals before calling `set`.
		dst.add(center,-1);
		ParentToLocal(dst,dst);
	}
	public void ParentToLocal(MutVector dst,Vector src) {
		// Each result is a dot product with one axis (the transpose), which inverts
		// `LocalToParent` when the axes are orthonormal.
		double x=x_axis.getX()*src.getX()+x_axis.getY()*src.getY()+x_axis.getZ()*src.getZ();
		double y=y_axis.getX()*src.getX()+y_axis.getY()*src.getY()+y_axis.getZ()*src.getZ();
		double z=z_axis.getX()*src.getX()+z_axis.getY()*src.getY()+z_axis.getZ()*src.getZ();
		dst.set(x,y, z);
	}
	public void LocalToParent(CoordinateSystem dst,CoordinateSystem src) {
		// The shortcuts test only the `identity` flag, not the actual vectors.
		if(identity){
			dst.set(src);
			return;
		}
		if(src.identity){
			dst.set(this);
			return;
		}
		// Only the center is translated; the axes are rotated without the offset.
		LocalToParentCoord(dst.center,src.center);
		LocalToParent(dst.x_axis,src.x_axis);
		LocalToParent(dst.y_axis,src.y_axis);
		LocalToParent(dst.z_axis,src.z_axis);
		dst.changed();
	}
	private void changed(){
		changed=true;
		identity=false;
	}
	public boolean isChanged(){
		return changed;
	}
	public void setChangedToFalse(){
		changed=false;
	}
	/**
	 * `same` compares the id and the geometry, while `equals` compares the id alone.
	 */
	public boolean same(CoordinateSystem cs) {
		if(id==cs.id&&center.equals(cs.center)&&x_axis.equals(cs.x_axis)
				&&y_axis.equals(cs.y_axis)&&z_axis.equals(cs.z_axis)) return true;
		return false;
	}
	public Matrix getMatrix(){
		return new Matrix(
				x_axis.getX(), y_axis.getX(), z_axis.getX(),
				x_axis.getY(), y_axis.getY(), z_axis.getY(),
				x_axis.getZ(), y_axis.getZ(), z_axis.getZ());
	}
	@Override
	public boolean equals(Object o){
		if(o instanceof CoordinateSystem){
			CoordinateSystem cs=(CoordinateSystem)o;
			if(id==cs.id) return true;
			return false;
		}
		return false;
	}
	@Override
	public void read(ObjectInputStream s) throws IOException{
		center.read(s);
		x_axis.read(s);
		y_axis.read(s);
		// z is recomputed as x cross y, so a stored z that differs from that product is not kept.
		z_axis=MutVector.Cross(x_axis,y_axis);
		changed();
	}
	@Override
	public void write(ObjectOutputStream s) throws IOException {
		center.write(s);
		x_axis.write(s);
		y_axis.write(s);
	}
	private void readObject(ObjectInputStream s)
		    throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		// `defaultReadObject` restores the center, x and y; z is transient, so it must be rebuilt
		// here before use.
		z_axis=MutVector.Cross(x_axis,y_axis);
		changed();
	}
}
