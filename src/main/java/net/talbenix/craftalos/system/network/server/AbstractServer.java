/*
 * Server view given to player connections: shared model, a player-removal signal, and the
 * synchronized world and control caches.
 */
package net.talbenix.craftalos.system.network.server;

import net.talbenix.craftalos.system.network.SyncWrapper;
import net.talbenix.craftalos.system.network.data.ControlDataCache;
import net.talbenix.craftalos.system.network.data.WorldDataCache;
import net.talbenix.glui.model.Model;

public interface AbstractServer {
    Model getModel();

    void removePlayer();

    SyncWrapper<WorldDataCache> getWorldData();

    SyncWrapper<ControlDataCache> getControlData();
}
