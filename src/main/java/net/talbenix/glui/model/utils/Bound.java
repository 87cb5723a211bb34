/*
 * Keeps an axis-aligned box as six min/max doubles that grow as points, faces or other boxes are
 * folded in, and answers overlap, containment and size queries on it. reset puts every min at
 * +Float.MAX_VALUE and every max at −Float.MAX_VALUE, so the first set call replaces both ends of
 * each axis. One instance can be reused by calling reset and then set for each point. RayCast and
 * TouchTester use crossing and getDepth(Bound) to discard pairs cheaply before exact geometry.
 */
package net.talbenix.glui.model.utils;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Face;

@SuppressWarnings("unused")
public final class Bound {
    private transient double tMinX;
    private transient double tMaxX;
    private transient double tMinY;
    private transient double tMaxY;
    private transient double tMinZ;
    private transient double tMaxZ;

    /** バウンディング立方体のコンストラクタ、境界値は最小値に+Float.MAX_VALUE、最大値に-Float.MAX_VALUEが設定された空の状態となり、どの点も含まない。 */
    public Bound(){
        reset();
    }

    /**
     * Boxes that only touch still count as crossing because every comparison is strict; a freshly
     * reset box crosses nothing, since its minimum exceeds any real maximum.
     */
    public boolean crossing(final Bound b){
        return !(tMinX>b.tMaxX||tMaxX<b.tMinX||tMinY>b.tMaxY||tMaxY<b.tMinY||tMinZ>b.tMaxZ||tMaxZ<b.tMinZ);
    }

    /**
     * Returns the squared length of the overlap box's diagonal, not its length, or −1 when the
     * boxes are disjoint. Example: overlaps of 1, 2 and 0 on x, y and z give 1+4+0 = 5; boxes that
     * only touch at a corner give 0.
     */
    public double getDepth(final Bound b){
        if(!crossing(b))return -1;
        return sqrSum(min(tMaxX,b.tMaxX)-max(tMinX,b.tMinX),min(tMaxY,b.tMaxY)-max(tMinY,b.tMinY),min(tMaxZ,b.tMaxZ)-max(tMinZ,b.tMinZ));
    }


    private static double sqrSum(final double x,final double y,final double z){
        return x*x+y*y+z*z;
    }

    public void addFace(final Face face){
        set(face.getA());
        set(face.getB());
        set(face.getC());
    }

    /**
     * The maximum side is excluded, so a point exactly at getMaxX() is outside while one at
     * getMinX() is inside; the Bound overload below is inclusive on both sides.
     */
    public boolean contain(final Vector c){
        return tMinX<=c.getX()&&c.getX()<tMaxX && tMinY<=c.getY()&&c.getY()<tMaxY&& tMinZ<=c.getZ()&&c.getZ()<tMaxZ;
    }

    public boolean contain(final Bound b){
        return tMinX<=b.getMinX()&&b.getMaxX()<=tMaxX && tMinY<=b.getMinY()&&b.getMaxY()<=tMaxY&& tMinZ<=b.getMinZ()&&b.getMaxZ()<=tMaxZ;
    }

    /**
     * Widens each side independently to cover b; adding a reset box changes nothing because its
     * extremes never win the comparisons.
     */
    public void addBound(final Bound b){
        if(b.tMinX<tMinX)tMinX=b.tMinX;
        if(b.tMaxX>tMaxX)tMaxX=b.tMaxX;
        if(b.tMinY<tMinY)tMinY=b.tMinY;
        if(b.tMaxY>tMaxY)tMaxY=b.tMaxY;
        if(b.tMinZ<tMinZ)tMinZ=b.tMinZ;
        if(b.tMaxZ>tMaxZ)tMaxZ=b.tMaxZ;
    }

    public void set(final Vector c){
        setX(c.getX());
        setY(c.getY());
        setZ(c.getZ());
    }

    private void setX(final double x){
        tMinX=min(x,tMinX);
        tMaxX=max(x,tMaxX);
    }

    private void setY(final double y){
        tMinY=min(y,tMinY);
        tMaxY=max(y,tMaxY);
    }

    private void setZ(final double z){
        tMinZ=min(z,tMinZ);
        tMaxZ=max(z,tMaxZ);
    }

    public double getMinX(){
        return tMinX;
    }
    public double getMaxX(){
        return tMaxX;
    }
    public double getMinY(){
        return tMinY;
    }
    public double getMaxY(){
        return tMaxY;
    }
    public double getMinZ(){
        return tMinZ;
    }
    public double getMaxZ(){
        return tMaxZ;
    }

    public double getWidth(){
        return getMaxX()-getMinX();
    }
    public double getHeight(){
        return getMaxY()-getMinY();
    }
    public double getDepth(){
        return getMaxZ()-getMinZ();
    }

    /** @return 中心座標を取得する */
    public Vector getCenter(){
        return new MutVector().set((getMinX()+getMaxX())*0.5,(getMinY()+getMaxY())*0.5,(getMinZ()+getMaxZ())*0.5);
    }

    /**
     * Half the diagonal length; for example a 2 by 2 by 1 box gives sqrt(4+4+1)*0.5 = 1.5.
     */
    public double getSize(){
        return Math.sqrt(pow(getMaxX()-getMinX())+pow(getMaxY()-getMinY())+ pow(getMaxZ()-getMinZ()))*0.5;
    }

    public void reset(){
        tMinX=Float.MAX_VALUE;
        tMaxX=-Float.MAX_VALUE;
        tMinY=Float.MAX_VALUE;
        tMaxY=-Float.MAX_VALUE;
        tMinZ=Float.MAX_VALUE;
        tMaxZ=-Float.MAX_VALUE;
    }

    private static final double max(final double a,final double b){
        return a>b?a:b;
    }

    private static final double min(final double a,final double b){
        return a< b?a:b;
    }

    private static final double pow(final double a){
        return a*a;
    }

    /**
     * Moves both sides of each axis outward by size; a negative size shrinks the box and can leave
     * a minimum above its maximum.
     */
    public void expand(final double size){
        expandX(size);
        expandY(size);
        expandZ(size);
    }

    public void expandZ(final double size){
        tMinZ-=size;
        tMaxZ+=size;
    }

    public void expandY(final double size){
        tMinY-=size;
        tMaxY+=size;
    }

    public void expandX(final double size){
        tMinX-=size;
        tMaxX+=size;
    }
}
