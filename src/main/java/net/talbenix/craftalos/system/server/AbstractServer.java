/*
 * Server operations: the current model, a notice that a player left, callback access to synced
 * state, and the frame rate.
 */
package net.talbenix.craftalos.system.server;

import java.util.function.Consumer;

import net.talbenix.glui.model.Model;

public interface AbstractServer {

	Model getModel();

	void removePlayer();

	void getSyncObj(Consumer<SyncObject.SyncedObject> function);

	float getFps();

}
