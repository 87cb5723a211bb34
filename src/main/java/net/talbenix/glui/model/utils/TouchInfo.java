/*
 * Holds one contact: a point, a depth vector and the two shapes involved, storing the passed
 * vectors by reference rather than copying them.
 */
package net.talbenix.glui.model.utils;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Shape;

/** 衝突情報 */
@SuppressWarnings("unused")
public class TouchInfo {
    private final MutVector pos;
    private final MutVector vec;
    private final Shape shapeA,shapeB;

    public TouchInfo(MutVector pos,MutVector vec,Shape shapeA,Shape shapeB){
        this.pos=pos;
        this.vec=vec;
        this.shapeA=shapeA;
        this.shapeB=shapeB;
    }

    /**
     * Rescales the stored vector in place, so the caller's MutVector changes too, and returns this
     * for chaining.
     */
    public TouchInfo resize(double size){
        vec.resize(size);
        return this;
    }

    public Vector getPos() {
        return pos;
    }

    public Vector getVec() {
        return vec;
    }

    public Shape getShapeA() {
        return shapeA;
    }

    public Shape getShapeB() {
        return shapeB;
    }
}
