/*
 * Tests two shapes for contact triangle by triangle and appends one TouchInfo for each
 * intersecting face pair whose depth vector is longer than MIN_SIZE. testShape returns early when
 * the shape boxes miss; each face pair is then filtered by box overlap, intersected by testFace to
 * get a contact point, and measured by getDepth. Every method is static and allocates its own
 * vectors, so calls share no state.
 */
package net.talbenix.glui.model.utils;

import java.util.Arrays;
import java.util.Collection;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Face;
import net.talbenix.glui.model.Shape;

/** 衝突判定の計算を行う */
public class TouchTester {

    /**
     * dp is the point's position along the two planes' line of intersection; sorting by it orders
     * the segment ends for the overlap test.
     */
    private static class CrossPoint implements Comparable<CrossPoint>
    {
        final MutVector pos;
        final double dp;
        final boolean isShapeA;
        CrossPoint(MutVector pos,double dp,boolean isShapeA){
            this.pos=pos;
            this.dp=dp;
            this.isShapeA=isShapeA;
        }

        @Override
        public int compareTo(CrossPoint o) {
            return Double.compare(dp, o.dp);
        }
    }

    private static final double MIN_SIZE=0.005;


    /** 2つの{@link Shape}の衝突判定を行い、交差する{@link Face}の組ごとに衝突情報をlistに追加する */
    public static void testShape(Shape a,Shape b,Collection<TouchInfo> list){
        testFaces(a,b,a.getFacesArray(),b.getFacesArray(),list);
    }

    private static void testFaces(Shape a, Shape b, Face[] aFaces, Face[] bFaces, Collection<TouchInfo> list){
        if(!a.getBound().crossing(b.getBound()))return;
        for(int i=0;i<aFaces.length;i++) {
            for (int j = 0; j < bFaces.length; j++) {
                // 2.5e-05 is 0.005 squared, so pairs whose overlap-box diagonal is at most
                // MIN_SIZE are skipped.
                if(aFaces[i].getBound().getDepth(bFaces[j].getBound())<=2.5e-05)continue;
                MutVector c=testFace(aFaces[i],bFaces[j]);
                if(c!=null){
                    MutVector d=getDepth(c,aFaces[i],bFaces[j]);
                    if(d.getSize()>MIN_SIZE)list.add(new TouchInfo(c,d,a,b));
                }
            }
        }
    }

    private static MutVector testFace(Face aFace, Face bFace){
        // Pairs whose unit normals are closer than about 0.6 to parallel or antiparallel are not
        // tested.
        if(abs(Vector.Dot(aFace.getNormal(),bFace.getNormal()))>0.6)return null;
        double[] dA=new double[3];
        double[] dB=new double[3];
        MutVector buf1=new MutVector(),buf2=new MutVector();
        for(int i=0;i<3;i++){
            buf1.set(bFace.getA(),aFace.get(i));
            dA[i]=Vector.Dot(bFace.getNormal(),buf1);
            buf2.set(aFace.getA(),bFace.get(i));
            dB[i]=Vector.Dot(aFace.getNormal(),buf2);
        }
        // If all three vertices of one triangle lie on one side of the other's plane, or on it,
        // the triangles cannot cross.
        if((dA[0]<=0&&dA[1]<=0&&dA[2]<=0)||(dA[0]>=0&&dA[1]>=0&&dA[2]>=0))return null;
        if((dB[0]<=0&&dB[1]<=0&&dB[2]<=0)||(dB[0]>=0&&dB[1]>=0&&dB[2]>=0))return null;

        int numA;
        // numA is the vertex alone on its side of B's plane: signs (+,−,−) give 0, (−,+,−) give 1
        // and (−,−,+) give 2.
        if((dA[0]>0&&dA[1]<0&&dA[2]<0)||(dA[0]<0&&dA[1]>0&&dA[2]>0))numA=0;
        else if((dA[0]<0&&dA[1]>0)||(dA[0]>0&&dA[1]<0))numA=1;
        else numA=2;

        int numB;
        if((dB[0]>0&&dB[1]<0&&dB[2]<0)||(dB[0]<0&&dB[1]>0&&dB[2]>0))numB=0;
        else if((dB[0]<0&&dB[1]>0)||(dB[0]>0&&dB[1]<0))numB=1;
        else numB=2;

        MutVector[] xA=new MutVector[2];
        MutVector[] xB=new MutVector[2];
        // Each segment end comes from iDivision of the lone vertex and one other vertex, weighted
        // by their absolute plane distances.
        xA[0]= MutVector.iDivision(aFace.get(numA),aFace.get((numA+1)%3),abs(dA[numA]),abs(dA[(numA+1)%3]));
        xA[1]=MutVector.iDivision(aFace.get(numA),aFace.get((numA+2)%3),abs(dA[numA]),abs(dA[(numA+2)%3]));
        xB[0]=MutVector.iDivision(bFace.get(numB),bFace.get((numB+1)%3),abs(dB[numB]),abs(dB[(numB+1)%3]));
        xB[1]=MutVector.iDivision(bFace.get(numB),bFace.get((numB+2)%3),abs(dB[numB]),abs(dB[(numB+2)%3]));
        MutVector cross= MutVector.Cross(aFace.getNormal(),bFace.getNormal()).resize(1);
        double[] xpA=new double[2];
        double[] xpB=new double[2];
        xpA[0]=0;
        buf1.set(xA[0],xA[1]);
        xpA[1]= Vector.Dot(cross,buf1);
        buf1.set(xA[0],xB[0]);
        xpB[0]= Vector.Dot(cross,buf1);
        buf1.set(xA[0],xB[1]);
        xpB[1]= Vector.Dot(cross,buf1);
        CrossPoint[] cps=new CrossPoint[4];
        cps[0]=new CrossPoint(xA[0],xpA[0],true);
        cps[1]=new CrossPoint(xA[1],xpA[1],true);
        cps[2]=new CrossPoint(xB[0],xpB[0],false);
        cps[3]=new CrossPoint(xB[1],xpB[1],false);
        Arrays.sort(cps);
        // If the two lowest projections both belong to one triangle, its segment ends before the
        // other's begins. Example: A at 0 and 4, B at 1 and 6 sort to A, B, A, B, so the point is
        // built from B's 1 and A's 4 with equal weights.
        if(cps[0].isShapeA==cps[1].isShapeA)return null;
        return MutVector.iDivision(cps[1].pos,cps[2].pos,1,1);
    }

    private static MutVector getDepth(Vector c,Face aFace,Face bFace){
        MutVector[] pA={new MutVector().set(c,aFace.getA()),new MutVector().set(c,aFace.getB()),new MutVector().set(c,aFace.getC())};
        MutVector[] pB={new MutVector().set(c,bFace.getA()),new MutVector().set(c,bFace.getB()),new MutVector().set(c,bFace.getC())};
        MutVector nA=new MutVector().set(aFace.getNormal());
        MutVector nB=new MutVector().set(bFace.getNormal());
        double dA=0;
        double dB=0;
        for(int i=0;i<3;i++){
            // dA is the largest −nA·pB[i] over B's vertices, and dB likewise for A, both floored
            // at 0; the shorter resized normal is the first candidate.
            dA=max(dA,-Vector.Dot(nA,pB[i]));
            dB=max(dB, -Vector.Dot(nB,pA[i]));
        }
        nA.resize(-dA);
        nB.resize(dB);
        MutVector rtn=nA.getSize()<nB.getSize()?nA:nB;

        MutVector v1=new MutVector(),v2=new MutVector(),va=new MutVector(),vb=new MutVector(),d=new MutVector();
        for(int i=0;i<3;i++){
            for(int j=0;j<3;j++){
                Vector p1=aFace.get(i);
                Vector p2=bFace.get(j);
                v1.set(p1,aFace.get((i+1)%3)).resize(1);
                v2.set(p2,bFace.get((j+1)%3)).resize(1);
                MutVector n= MutVector.Cross(v1,v2);
                va.set(p1,aFace.get((i + 2) % 3));
                vb.set(p2, bFace.get((j+2)%3));
                // Only edge pairs whose third vertices lie on opposite sides of the plane spanned
                // by both edge directions are tried.
                if(Vector.Dot(n,va)* Vector.Dot(n,vb)>=0)continue;
                lineDist(d, p1,v1,p2,v2);
                // lineDist overwrites v1 and v2, which both get set again at the top of each
                // iteration; a candidate must be shorter by more than 0.05 to replace rtn.
                if(d.getSize()+0.05<rtn.getSize())rtn.set(d);
            }
        }

        //Face平面の外部からのアクセスの場合補正
        if( Vector.Dot(rtn,aFace.getNormal())/ rtn.getSize()>0||
            Vector.Dot(rtn,bFace.getNormal())/ rtn.getSize()<0) rtn.set(Vector.ZERO);

        // When rtn has zero length both ratios above are NaN, every comparison is false, and rtn
        // is returned as zero.
        return rtn;
    }

    /**
     * Closest approach between the lines p1 + s·v1 and p2 + t·v2 with unit directions: s and t
     * come from d1, d2 and dv, and v1 and v2 are scaled in place into the two nearest points. For
     * perpendicular lines dv is 0, so s = d1 and t = −d2. Above 0.999 the lines count as parallel.
     */
    private static void lineDist(MutVector dst,Vector p1,MutVector v1,Vector p2,MutVector v2){
        dst.set(p1,p2);
        double d1= Vector.Dot(dst,v1);
        double d2= Vector.Dot(dst,v2);
        double dv= Vector.Dot(v1,v2);
        if(abs(dv)>0.999){
            dst.toOrthogonal(v1);
            return;
        }
        v1.scale((d1-d2*dv)/(1-dv*dv)).add(p1);
        v2.scale((d2-d1*dv)/(dv*dv-1)).add(p2);
        dst.set(v1,v2);

    }


    private static final double abs(double a){
        return a<0?-a:a;
    }

    private static final double max(double a,double b){
        return a<b?b:a;
    }

}
