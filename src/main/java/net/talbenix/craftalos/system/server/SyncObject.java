/*
 * Holds the game state shared between connections: coordinate systems, cameras, camera axes and
 * entities. Callers reach this state only through the inner SyncedObject, whose accessors return
 * the enclosing instance's lists themselves. sync passes the single obj to a function while
 * holding this instance's monitor, so each call's work runs alone. A SyncedObject created directly
 * on a fresh SyncObject skips sync and works on that instance's own lists.
 */
package net.talbenix.craftalos.system.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.talbenix.craftalos.entity.Entity;
import net.talbenix.craftalos.game.GameCamera;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.model.CoordinateSystem;

class SyncObject {
    private final List<CoordinateSystem> csList = new ArrayList<>();
    private final List<GameCamera> cameras = new ArrayList<>();
    private final List<MutVector> camerasAxis = new ArrayList<>();
	private final List<Entity> entities = new ArrayList<>();
	
	/**
	 * Scratch map for updateEntities, cleared at the start of each call.
	 */
	private final Map<Entity, Entity> entitiesBuf = new HashMap<>();
	
	public class SyncedObject {
	    public List<CoordinateSystem> getCSList() {
	        return csList;
	    }
	    
	    public List<Entity> getEntities() {
            return entities;
        }
	    
	    public List<GameCamera> getCameras() {
            return cameras;
        }
	    
	    public List<MutVector> getCamerasAxis() {
            return camerasAxis;
        }
	    
	    // Reuses existing equal entities by copying into them; new ones are cloned.
	    public void updateEntities(List<Entity> entities) {
            // Example: current [A, B] and incoming [B2, C] where B2 equals B. B is kept and copied
            // from B2, C is cloned, A is dropped, and the order follows the incoming list.
            entitiesBuf.clear();
            getEntities().stream().forEach(e -> entitiesBuf.put(e, e));
            getEntities().clear();
            entities.stream().forEach(e -> {
                if (entitiesBuf.containsKey(e)) {
                    Entity e1 = entitiesBuf.remove(e);
                    e1.copy(e);
                    getEntities().add(e1);
                } else {
                    getEntities().add(e.clone());
                }
            });
        }
	    
	    // Keeps the list sorted by id, inserting placeholders for unknown ids.
	    public void updateCSList(List<CoordinateSystem> csList, boolean resetChanged) {
            csList.stream().filter(cs -> cs.isChanged()).forEach(cs -> {
                // Example: local ids [1, 4] and incoming id 3 give -2, so i becomes 1 and a
                // placeholder goes between them. cloneCopy then fills the entry from cs.
                int i = Collections.binarySearch(getCSList(), cs, (c1, c2) -> Integer.compare(c1.getId(), c2.getId()));
                if (i < 0) {
                    i = -i - 1;
                    getCSList().add(i, new CoordinateSystem(-1));
                }
                getCSList().get(i).cloneCopy(cs);
                if (resetChanged) cs.setChangedToFalse();
            });
        }
	}
	
	private final SyncedObject obj = new SyncedObject();
	
	/**
	 * The function must finish its work with the object before returning, since only the call
	 * itself holds the lock.
	 */
	public synchronized void sync(Consumer<SyncedObject> function) {
	    function.accept(obj);
	}
}
