/*
 * Holds one game world: the map and its extra objects built by a MapBuilder, the player machines,
 * the entities and the physics set, all tied to one model group. Objects enter through addObject
 * and leave through removeObject, which keep model, physics and the coordinate-system cache in
 * step and set modelChanged. Each frame call runs FRAME_NUM rounds of entity update, physics and
 * coordinate confirmation. It then advances every machine in parallel and finally runs the map
 * program.
 */
package net.talbenix.craftalos.system;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.talbenix.craftalos.entity.Entity;
import net.talbenix.craftalos.entity.EntityParent;
import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.map.MapBuilder;
import net.talbenix.craftalos.map.MapBuilderFactory;
import net.talbenix.craftalos.map.MapProgram;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.craftalos.phisics.PhysicsParent;
import net.talbenix.craftalos.phisics.WorldObject;
import net.talbenix.glui.model.CoordinateSystem;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.ModelGroup;

public class World {

	/**
	 * Number of simulation substeps per frame call; raising it multiplies the entity and physics
	 * work of each frame.
	 */
	public static final int FRAME_NUM = 5;

	private final MapBuilder mapBuilder;
	private final MapProgram mapProgram;
	private final WorldObject mapObject;
	private final ModelGroup model;
	private final List<CoordinateSystem> csList;
	private final List<Machine> machineList;
	private final EntityParent entities;
	private final PhysicsParent physics;
	/**
	 * Starts true and is set again by every add or remove, so a consumer sees the first build; it
	 * stays true until resetModelChanged.
	 */
	private boolean modelChanged;
	private final Consumer<String> printer;
	private final boolean damageEnable;

	public World(Consumer<String> printer, String mapPath, boolean damageEnable) {
		this.model = new ModelGroup();
		this.csList = new ArrayList<>();
		this.machineList = new ArrayList<>();
		this.entities = new EntityParent();
		this.physics = new PhysicsParent(entities);
		this.modelChanged = true;
		this.printer = printer;
		// The builder receives this world while it is still being constructed, before the map and
		// objects have been added.
		mapBuilder = MapBuilderFactory.create(mapPath, this);
		this.damageEnable = damageEnable;
		mapObject = mapBuilder.make();
		model.addModels(mapObject.getModel());
		physics.addObject(mapObject);
		// Null entries from makeObjects are skipped rather than added to model or physics.
		for(var o: mapBuilder.makeObjects()) {
			if(o != null) {
				model.addModels(o.getModel());
				physics.addObject(o);
			}
		}
		mapProgram = mapBuilder.getProgram();
		initCoordinateAndBound();
	}

	public boolean isDamageEnable() {
		return damageEnable;
	}

	public Model getModel() {
		return model;
	}

	public WorldObject getMapObject() {
		return mapObject;
	}

	public List<Entity> getEntityList() {
		return entities.getEntities();
	}

	public EntityParent getEntities() {
		return entities;
	}

	public void addObject(WorldObject o) {
		model.addModels(o.getModel());
		physics.addObject(o);
		// Clearing the cache makes the next getCSList rebuild it from the current model.
		csList.clear();
		modelChanged = true;
	}

	public void removeObject(PhysicsObject o) {
		model.removeModel(o.getModel());
		physics.removeObject(o);
		csList.clear();
		modelChanged = true;
	}

	/**
	 * Changes physics only; the model keeps the object, so it stays in the model group and in the
	 * coordinate list.
	 */
	public void enablePhysics(PhysicsObject o) {
		physics.addObject(o);
	}

	public void disablePhysics(PhysicsObject o) {
		physics.removeObject(o);
	}

	/**
	 * Rebuilds lazily; the list is empty only after construction or an add or remove, since the
	 * root model always adds its own entry.
	 */
	public List<CoordinateSystem> getCSList() {
		if(csList.isEmpty()) {
			addToCSList(getModel());
		}
		return csList;
	}

	/**
	 * Adds the model's own system first, then recurses into each child, so a group's entry comes
	 * before its children's.
	 */
	private void addToCSList(Model m) {
		csList.add(m.getCoordinateSystem());
		if(m instanceof ModelGroup) {
			((ModelGroup) m).getAllChildren().stream().forEach(c -> addToCSList(c));
		}
	}

	public void addMachine(Machine machine) {
		addObject(machine.getMachinePart());
		// Coordinates and bounds are confirmed before initialize, so initialize runs with the new
		// part already in place.
		model.callConfirmCoordinate();
		model.setBound();
		machine.setGlobalPrinter(printer);
		machine.initialize();
	}

	/**
	 * setWorld comes first, and restart runs last, after the first place and restart places from
	 * the map builder are set.
	 */
	public void addPlayerMachine(Machine machine) {
		machine.setWorld(this);
		machineList.add(machine);
		addMachine(machine);
		machine.setRestartPlace(mapBuilder.getFirstPlace(), mapBuilder.getFirstRotate());
		machine.setRestartPlaces(mapBuilder.getRestartPlaces(), mapBuilder.getRestartRotates());
		machine.restart();
	}

	public void removePlayerMachine(Machine machine) {
		machineList.remove(machine);
		removeObject(machine.getMachinePart());
	}

	public void initCoordinateAndBound() {
		model.callConfirmCoordinate();
		model.setBound();
	}

	public void frame() {
		for(int i = 0; i < FRAME_NUM; i++) {
			entities.update(model);
			physics.compute();
			model.callConfirmCoordinate();
			model.setBound();
		}
		// Machines advance once per frame call, not once per substep, and in parallel, so
		// Machine.frame runs concurrently across machines.
		machineList.parallelStream().forEach(m -> m.frame());
		runMapProgram();
	}

	/**
	 * Called after the machine frames, so the map program sees the machines' updated state.
	 */
	public void runMapProgram() {
		mapProgram.accept(machineList, printer);
	}

	public boolean isModelChanged() {
		return modelChanged;
	}

	public void resetModelChanged() {
		modelChanged = false;
	}

}
