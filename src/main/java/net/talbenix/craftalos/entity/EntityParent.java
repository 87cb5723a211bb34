/*
 * Owns the live entity list and runs one tick. Entities added during a tick wait in buf and join
 * at the start of the next update, so the parallel pass never sees the list change. Disabled
 * entities are removed after the pass.
 */
package net.talbenix.craftalos.entity;

import java.util.ArrayList;
import java.util.List;

import net.talbenix.glui.model.Model;

public class EntityParent {

	private final List<Entity> entities = new ArrayList<>();
	private final List<Entity> buf = new ArrayList<>();

	public void update(Model world) {
		entities.addAll(buf);
		buf.clear();
		entities.parallelStream().forEach(b -> b.update(world, this));
		entities.removeIf(e -> !e.isEnable());
	}

	// called from the parallel entity updates
	public synchronized void add(Entity b) {
		buf.add(b);
	}

	public List<Entity> getEntities() {
		return entities;
	}
}
