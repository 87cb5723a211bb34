/*
 * Finds the nearest triangle that a straight segment hits in a tree of models. cast clears the
 * result, boxes the segment from pos to pos + vec·maxLength, and walks groups and shapes
 * depth-first, skipping hidden models and any whose box misses the segment box. Each hit shortens
 * the segment to the hit distance and rebuilds the box, so a later face must be strictly closer to
 * replace result. The fields are working state for one cast at a time.
 */
package net.talbenix.glui.model.utils;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Face;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.model.Shape;

/** 光線と {@link Shape} の当たり判定を行う <br/>
 * <code>new RayCast(pos,dir,maxLength).cast(model)</code> で結果を取得する<br/>
 * 得られた結果がnullなら衝突せず、衝突すれば最も近い衝突の結果が入っている */
public class RayCast{
    private final Vector pos;
    private final Vector vec;
    private final Double maxLength;

    private CastResult result;

    public static class CastResult{

        public final Shape shape;

        public final int faceIndex;

        public final Vector point;

        public final double dist;

        private CastResult(Shape s,int f,MutVector p,double d){
            shape=s;
            faceIndex=f;
            point=p;
            dist=d;
        }

        public Vector getNormal(){
            return shape.getFacesArray()[faceIndex].getNormal();
        }
    }

    private final Bound bound=new Bound();

    /**レイの終点 */
    private final MutVector endPos=new MutVector();

    /**レイの長さ */
    private double length;

    /** レイの始点、向きと長さで初期化する
     * @param vec レイの向き（単位ベクトルに正規化される）
     * @param maxLength レイの長さ*/
    public RayCast(Vector pos,Vector vec,double maxLength){
        this.pos=pos;
        this.vec=new MutVector().set(vec).resize(1);
        this.maxLength=maxLength;
    }

    /**
     * Writes endPos in place; the stored length is the limit castFace compares new distances
     * against.
     */
    private void updateBound(double length){
        this.length=length;
        bound.reset();
        bound.set(pos);
        bound.set(endPos.set(pos).add(vec,length));
    }

    public CastResult cast(Model m){
        result=null;
        updateBound(maxLength);
        castRec(m);
        return result;
    }


    private void castRec(Model m){
        // Any visible model that is not a ModelGroup is cast to Shape.
        if(!m.isVisible()||!bound.crossing(m.getBound()))return;
        if(m instanceof ModelGroup){
            castGroup((ModelGroup)m);
        }else castShape((Shape)m);
    }

    private void castGroup(ModelGroup m){
        for(Model c:m.getAllChildren()){
            castRec(c);
        }
    }

    private void castShape(Shape s){
        for(int i=0;i<s.getFacesNum();i++){
            castFace(s,s.getFacesArray()[i],i);
        }
    }

    private void castFace(Shape s,Face face,int i){
        if(!face.getBound().crossing(bound))return;
        Vector n=face.getNormal();
        double nVecDot= Vector.Dot(vec,n);
        // Faces whose normal does not point against the ray are skipped, so back faces and planes
        // parallel to the ray never register a hit.
        if(nVecDot>=0)return;
        MutVector v=new MutVector().set(pos,face.getA());
        // Distance along the unit ray to the face's plane: the offset between pos and vertex A
        // projected on the normal, divided by the ray's normal component.
        double dist=Vector.Dot(v,n)/nVecDot;
        if(dist<0||dist>=length)return;
        // Reuses v's buffer for the hit point, which the result then keeps.
        MutVector p=v.set(pos).add(vec,dist);
        // The negative margin accepts points slightly outside the edges, by up to 0.001 in
        // triangle coordinates.
        if(isInTriangle(face.getA(),face.getB(),face.getC(),p, -0.001))
        {
            updateBound(dist);
            result=new CastResult(s,i,p,dist);
        }
    }

    //衝突判定用の関数。3つの点A,B,C からなる三角形に、ポイントPが存在するかどうかを返す。境界の扱いは margin で広げたり狭めたりする。
    private static boolean isInTriangle(Vector a, Vector b, Vector c,Vector p, double margin){
        Vector ba=new MutVector().set(b,a);
        Vector bc=new MutVector().set(b,c);
        MutVector bp=new MutVector().set(b,p);
        Vector bao=new MutVector().set(ba).toOrthogonal(bc);

        // p − b is split as ka·ba + kc·bc: ka comes from the part of ba orthogonal to bc, then kc
        // from what remains. Inside needs ka > margin, kc > margin and ka + kc < 1 − margin; for
        // example ka 0.3 and kc 0.5 sum to 0.8 and pass.
        double ka=Vector.Dot(bp,bao)/(bao.getSize()*bao.getSize());
        bp.add(ba,-ka);
        double kc=Vector.Dot(bp,bc)/(bc.getSize()*bc.getSize());
        return  (margin < ka) && (margin < kc) && (ka + kc < 1-margin);

    }
}
