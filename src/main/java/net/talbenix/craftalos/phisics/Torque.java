/*
 * Holds a mutable torque vector together with a cached SplitedTorqueForce that callers store and
 * read back.
 */
package net.talbenix.craftalos.phisics;

import net.talbenix.glui.amount.MutVector;

public class Torque {
    private final MutVector torque;
    /**
     * Stays null until setCache is called.
     */
    private Connection.SplitedTorqueForce stfCache;
    public Torque(MutVector torque) {
        this.torque = torque;
    }
    /**
     * Returns the stored vector itself, so a caller that mutates it changes this torque.
     */
    public MutVector getTorque() {
        return torque;
    }
    public Connection.SplitedTorqueForce getCache() {
        return stfCache;
    }
    public void setCache(Connection.SplitedTorqueForce stfCache) {
        this.stfCache = stfCache;
    }
}
