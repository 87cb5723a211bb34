/*
 * Geometry leaf holding local vertices plus subclass-supplied index data: face triples, a vertex
 * map, and five texture floats per face. On confirmation it transforms vertices and normals into
 * global space. Faces hold references to the global vectors, so they follow each update without
 * being rebuilt. `setBound` unions face bounds. `putDrawData` writes into the opaque or
 * transparent buffer and skips rewriting when its earlier output is still in place. Serialization
 * keeps the local vertices, color, flags and any per-vertex normals, and rebuilds the rest.
 */
package net.talbenix.glui.model;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.display.DrawData;
import net.talbenix.glui.display.DualDrawData;
import net.talbenix.glui.model.utils.TouchInfo;
import net.talbenix.glui.model.utils.TouchTester;

public abstract class Shape extends Model {
	private static final long serialVersionUID = -336501426160647615L;
	private boolean opaque=true;
	/**
	 * Channels range from 0 to 1.
	 */
	private float red,green,blue,alpha;
	private int tex=0;
	protected MutVector[] vertex_local;
	private transient MutVector[] vertex_global;
	private transient boolean boundUpdated=true;
	private boolean vertexNormal=false;
	private transient Vector[] normalLocal;
	private transient MutVector[] normalGlobal;
	private transient Face[] faces;

	/**
	 * -1 forces the next `putDrawData` to rewrite. A color change, texture change or coordinate
	 * confirmation resets it.
	 */
	protected transient int dataIndex=-1;
	private transient int prevCnt;

	public Shape(int pointNum){
		// -1 has every bit set, so every channel becomes 1.0.
		setColor(-1);// white
		vertex_global=new MutVector[pointNum];
		for(int i=0;i<pointNum;i++) vertex_global[i]=new MutVector();
	}
	public final void setTexture(int tex){
		this.tex=tex;
		dataIndex=-1;
	}
	protected final void initFaces(){
		initFaces(getFacesNum(),new Vector[0]);
	}
	protected final void initFaces(int facesNum,Vector[] normals){
		// Normal arrays hold facesNum face normals first, followed by any per-vertex normals.
		vertexNormal=normals.length!=0;
		faces=new Face[facesNum];
		normalLocal=new Vector[facesNum+normals.length];
		normalGlobal=new MutVector[facesNum+normals.length];
		for(int i=0;i<facesNum;i++){
			// The face normal is the cross product of vectors built from the face's (first, third)
			// and (first, second) vertices, resized to length 1; swapping that order flips its
			// direction.
			normalLocal[i]=MutVector.Cross(
					new MutVector().set(vertex_local[getVertexMap()[getFaces()[i*3  ]]],vertex_local[getVertexMap()[getFaces()[i*3+2]]]),
					new MutVector().set(vertex_local[getVertexMap()[getFaces()[i*3  ]]],vertex_local[getVertexMap()[getFaces()[i*3+1]]]))
				.resize(1);
			normalGlobal[i]=new MutVector();
			// The faces share the `vertex_global` objects and the normal slot, so confirmation
			// updates them in place.
			faces[i]=new Face(vertex_global[getVertexMap()[getFaces()[i*3  ]]],vertex_global[getVertexMap()[ getFaces()[i*3+1]]]
				,vertex_global[getVertexMap()[ getFaces()[i*3+2]]],normalGlobal[i]);
		}
		for(int i=0;i<normals.length;i++){
			normalLocal[facesNum+i]=normals[i];
			normalGlobal[facesNum+i]=new MutVector();
		}
	}
	public void setOpaque(boolean opaque) {
		this.opaque=opaque;
	}
	public boolean isOpaque(){
		return opaque;
	}
	public void setColor(int color){
		// The top byte is red. For example, 0xFF000080 gives red 1, green 0, blue 0 and alpha
		// 128/255.
		red=(color>>24&0xff)/255f;
		green=(color>>16&0xff)/255f;
		blue=(color>>8&0xff)/255f;
		alpha=(color&0xff)/255f;
		dataIndex=-1;
	}
	protected abstract int getPointNum();
	public abstract int getFacesNum();
	protected abstract int[] getFaces();
	protected abstract float[] getTexCoords();
	protected abstract int getVertexNum();
	protected abstract int[] getVertexMap();
	public final Vector[] getVertexGlobal(){
		return vertex_global;
	}
	public Color getFaceColor(int i){
		return new Color(red,green,blue,alpha);
	}
	public Face[] getFacesArray(){
		return faces;
	}
	@Override
	public boolean isVisible() {
		// A fully transparent color hides the shape even when it is marked visible.
		if(super.isVisible()&&alpha!=0) return true;
		return false;
	}

	@Override
	public final void putDrawData(DualDrawData dualData){
		DrawData data=opaque?dualData.getOpaqueData():dualData.getTransparentData();
		final int vertexNum=getVertexNum();
		final int facesNum=getFacesNum();
		int index = data.setVertexFirst();
		// The shape rewrites when the slot index changed or the buffer's count is not one past the
		// value saved after the last call.
		if(dataIndex!=index||data.getCnt()!=prevCnt+1){
			dataIndex=index;
			final int[] vertexMap = getVertexMap();
			for(int i=0;i<vertexNum;i++) data.addVertex(getVertexGlobal()[vertexMap[i]]);
			final float[] tex=getTexCoords();
			for(int i=0;i<facesNum;i++)
				addTriangle(data, i, tex[i*5], tex[i*5+1], tex[i*5+2], tex[i*5+3], tex[i*5+4]==1);
		}else{
			data.skipVertex(vertexNum);
			data.skipTriangle(facesNum);
		}
		prevCnt=data.getCnt();
	}
	private final void addTriangle(DrawData data,int faceIndex,float x,float y,float w,float h,boolean first) {
	    int[] faces = getFaces();
	    if(vertexNormal) {
	    	int facesNum=getFacesNum();
		// Per-vertex normals are found at facesNum plus the face's vertex index.
		data.addTriangle(faces[faceIndex*3], faces[faceIndex*3+1], faces[faceIndex*3+2],
			normalGlobal[facesNum+faces[faceIndex*3]], normalGlobal[facesNum+faces[faceIndex*3+1]], normalGlobal[facesNum+faces[faceIndex*3+2]],
			tex,x,y,w,h,first,red,green,blue,alpha);
	    }else {
		data.addTriangle(faces[faceIndex*3], faces[faceIndex*3+1], faces[faceIndex*3+2],
			normalGlobal[faceIndex], normalGlobal[faceIndex], normalGlobal[faceIndex],
			tex,x,y,w,h,first,red,green,blue,alpha);
	    }
	}

	@Override
	public final void onConfirmCoordinate(boolean updated){
		// `confirmGlobal` must run before the vertex loop, because `LocalToGlobalCoord` reads the
		// global frame.
		if(!updated) return;
		confirmGlobal();
		for(int i=0;i<vertex_local.length;i++) LocalToGlobalCoord(vertex_global[i],vertex_local[i]);
		// Normals are directions, so they are rotated without the offset.
		for(int i=0;i<normalLocal.length;i++) LocalToGlobal(normalGlobal[i],normalLocal[i]);
		boundUpdated=true;
		dataIndex=-1;
	}
	@Override
	public final boolean setBound(){
		// The bound is rebuilt only after a confirmation has moved the vertices.
		if(boundUpdated){
			boundUpdated=false;
			bound.reset();
			for(Face f:faces){
				f.setBound();
				bound.addBound(f.getBound());
			}
			return true;
		}else return false;
	}
	@Override
	protected final void onTouchTest(Model m,Collection<TouchInfo> list){
		if(m==this) return;
		if(m instanceof Shape){
			onShapeTouchTest((Shape)m,list);
		}else if(m.hasCollider()){
			((ModelGroup)m).getAllChildren().stream().forEach((c)->touchTest(c, list));
		}
	}
	protected void onShapeTouchTest(Shape s,Collection<TouchInfo> list){
		TouchTester.testShape(this, s, list);
	}

	@Override
	public String toString(){
		return getClass().getName();
	}

	private void writeObject(ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();
		// Only per-vertex normals are written; face normals are recomputed from the vertices on
		// load.
		if(vertexNormal){
			Vector[] normal=new Vector[normalLocal.length-getFacesNum()];
			for(int i=0;i<normal.length;i++)
				normal[i]=normalLocal[getFacesNum()+i];
			s.writeObject(normal);
		}
	}
	private void readObject(ObjectInputStream s)
		    throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		// `vertex_global` must exist before `initFaces`, because the faces reference its vectors.
		vertex_global=new MutVector[vertex_local.length];
		for(int i=0;i<vertex_global.length;i++) vertex_global[i]=new MutVector();
		if(vertexNormal){
			Vector[] normal=(Vector[])s.readObject();
			initFaces(getFacesNum(),normal);
		}else{
			initFaces();
		}
	}
}
