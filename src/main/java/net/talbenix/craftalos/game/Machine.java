/*
 * Holds a machine built from parts and blocks, and runs its per-tick logic in frame(). The
 * constructor gets the root Part that MachineModel creates. Parts are then registered and
 * initialize() wires up block adjacency. setWorld() must be called before the world-dependent
 * calls: restart(), setRestartPlace() and the key handling in frame(). Each frame sums endurance
 * into the shared MachineState, applies the pending key state and redoes block connectivity from
 * the core. It then updates the functional blocks, handles the restart keys and, while the machine
 * is alive, adds energy and runs the key operation.
 */
package net.talbenix.craftalos.game;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.talbenix.craftalos.entity.Entity;
import net.talbenix.craftalos.game.parts.CoreBlock;
import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.system.World;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.system.OperationEvent.KeyCode;
import net.talbenix.glui.system.OperationEvent.KeyState;
import net.talbenix.glui.system.utils.KeyStateManager;

public class Machine
implements MachineProperty, ColorSettable {

	/**
	 * The Part wrapping this model is built inside MachineModel's constructor, so machinePart is
	 * read back through getOwner() instead of being created here.
	 */
	private final MachineModel model;
	private final Part machinePart;
	/**
	 * Real blocks start at index 1 after the reserved null, so every stream over this list filters
	 * out null.
	 */
	private List<FunctionalBlock> functionalBlocks = new ArrayList<>();
	private List<Part> allParts = new ArrayList<>();
	private World world;
	private boolean fixed = false;
	private boolean canRestart = true;
	private Restarter restarter;
	private Flipper flipper;
	private boolean action = false;
	private boolean fcsEnable = false;
	private final GameCamera camera = new GameCamera();
	private final MutVector cameraAxis = new MutVector();

	private KeyState newKeyState = new KeyState();
	private KeyStateManager keyState = new KeyStateManager();
	private Runnable keyOperation = () -> {};
	private Consumer<String> printer = (s) -> {};
	private Consumer<String> globalPrinter = (s) -> {};

	/**
	 * Endurance starts at -1 until frame() or resetEndurance() replaces it with the sum over all
	 * parts; energy starts full at 100.
	 */
	private MachineState state = new MachineState(-1D, 100D);

	public Machine() {
		model = new MachineModel(this);
		machinePart = (Part) model.getOwner();

		// index 0 is reserved so that block indices can carry a sign
		functionalBlocks.add(null);
	}

	public Model getModel() {
		return model;
	}

	public Part getMachinePart() {
		return machinePart;
	}

	public Part getRootPart() {
		// Throws if no part has been added under the machine part yet.
		return (Part) getMachinePart().getChildren().get(0);
	}

	public void addPart(Part p) {
		getMachinePart().addPart(p);
		allParts.add(p);
	}

	/**
	 * Unlike addPart, this only registers the part for counting, endurance and touch tests,
	 * without attaching it under the machine part.
	 */
	public void addMachinePart(Part p) {
		allParts.add(p);
	}

	public void removeMachinePart(Part p) {
		allParts.remove(p);
	}

	public void clearParts() {
		allParts.clear();
	}

	public List<Part> getAllParts() {
		return allParts;
	}

	public int countBlock() {
		return allParts.stream()
				.map(p -> p.getAllBlocks().size())
				.reduce(0, (a, b) -> a + b);
	}

	public int countPart() {
		return allParts.size();
	}

	/**
	 * Sums every block's weight whether the block is alive or not.
	 */
	public int countWeight() {
		return allParts.stream()
				.map(p -> p.getAllBlocks().stream()
						.map(b -> b.getWeight())
						.reduce(0, (a, b) -> a + b))
				.reduce(0, (a, b) -> a + b);
	}

	public void setWorld(World world) {
		this.world = world;
		// restarter and flipper exist only after this call.
		restarter = new Restarter(getMachinePart(), world);
		flipper = new Flipper(getMachinePart(), world);
	}

	public World getWorld() {
		return world;
	}


	public void addFunctionalBlocks(FunctionalBlock ...blocks) {
		for (FunctionalBlock b : blocks) {
			functionalBlocks.add(b);
		}
	}

	public List<FunctionalBlock> getFunctionalBlocks() {
		return functionalBlocks;
	}

	/**
	 * A negative index reads the same block with its sign flipped. For example, if block 3 holds
	 * 0.5, index -3 returns -0.5.
	 */
	public double getBlockValue(int index) {
		if (index == 0) {
			throw new IndexOutOfBoundsException();
		} else if (index > 0) {
			return functionalBlocks.get(index).getValueIfAlive();
		} else {
			return -functionalBlocks.get(-index).getValueIfAlive();
		}
	}

	/**
	 * Mirrors getBlockValue: setBlockValue(-2, 0.4) stores -0.4 in block 2.
	 */
	public void setBlockValue(int index, double value) {
		if (index == 0) {
			throw new IndexOutOfBoundsException();
		} else if (index > 0) {
			functionalBlocks.get(index).setValueIfAlive(value);
		} else {
			functionalBlocks.get(-index).setValueIfAlive(-value);
		}
	}

	public void setRestartPlace(Vector place, Vector rotate) {
		restarter.setRestartPlace(place, rotate);
	}

	public void setRestartPlaces(Vector[] places, Vector[] rotates) {
		restarter.setRestartPlaces(places, rotates);
	}

	public void setKeyOperation(Runnable operation) {
		keyOperation = operation;
	}

	public boolean getKeyState(KeyCode key) {
		return keyState.getKeyState(key);
	}

	public boolean getKeyDown(KeyCode key) {
		return keyState.getKeyDown(key);
	}

	/**
	 * The new state is only kept as pending here. frame() copies it into keyState, so getKeyDown
	 * edges are measured between frames.
	 */
	public void setKeyState(KeyState keyState) {
		newKeyState = keyState;
	}

	public void restart() {
		resetEndurance();
		resetEnergy();
		restarter.restart();
	}

	public void setCanRestart(boolean can) {
		canRestart = can;
		print("!restart:"+can);
	}

	public void frame() {
		// Endurance is recomputed every frame, even while fixed or without a world.
		state.endurance = getAllParts().parallelStream()
				.map(p -> p.getRemainEndurance())
				.reduce(0D, (a, b) -> a + b);

		if (world != null && !fixed) {
			keyState.set(newKeyState);

			// Connectivity runs in three passes: clear every flag, flood from each live core block
			// on the root part, then destroy whatever was not reached. Without the clearing pass,
			// stale flags would keep detached blocks alive.
			getAllParts().stream()
			.forEach(p -> p.getAllBlocks().stream()
					.forEach(b -> b.setConnected(false)));
			functionalBlocks.stream()
			.filter(b -> b != null)
			.filter(b -> b instanceof CoreBlock)
			.filter(b -> b.isAlive())
			.filter(b -> b.getPart() == getRootPart())
			.forEach(b -> b.setConnectedRec());
			getAllParts().stream()
			.forEach(p -> p.getAllBlocks().stream()
					.forEach(b -> b.destroyIfNotConnected()));

			functionalBlocks.stream()
			.filter(b -> b != null)
			.forEach(b -> b.update());

			// While Enter is held and restarting is allowed, restart runs every frame. On the
			// first pressed frame, parts not directly under the machine part are also moved to the
			// origin, unrotated and stopped. When restarting is not allowed, the message appears
			// only on the pressed frame.
			if (getKeyState(KeyCode.KEY_ENTER)) {
				if (canRestart) {
					if (getKeyDown(KeyCode.KEY_ENTER)) {
						getAllParts().stream()
						.filter(p -> p.getParent() != machinePart)
						.forEach(p -> {
							p.getModel().moveToP(Vector.ZERO);
							p.getModel().rotateToP(Vector.ZERO, Vector.X_AXIS, 0);
							p.stopMotion();
						});
					}
					restart();
				} else if (getKeyDown(KeyCode.KEY_ENTER)) {
					print(StringManager.lang.mapRestartNotAvailable());
				}
			}
			if (getKeyState(KeyCode.KEY_BACKSPACE)) {
				restarter.setRestartPlace();
			}

			// True only on the frame Z goes down.
			action = getKeyDown(KeyCode.KEY_Z);

			// Energy gains 1.66 minus getEnergyUse each frame and is capped at 100. For example,
			// an initial endurance of 1000 uses 0.83, for a net +0.83. fcsEnable is cleared before
			// keyOperation, so the operation must set it again every frame.
			if (getRemainEndurance() > 0) {
				setCamera(getRootPart().getCenter(), null, null);
				state.energy += 1.66 - getEnergyUse();
				if (state.energy > 100) {
					resetEnergy();
				}
				flipper.update(getKeyDown(KeyCode.KEY_F), canRestart && getKeyState(KeyCode.KEY_ENTER));
				fcsEnable = false;
				keyOperation.run();
			} else {
				// With no endurance left, every functional block's value is forced to 0.
				functionalBlocks.stream()
				.filter(b -> b != null)
				.forEach(b -> b.setValueIfAlive(0));
			}
		}
	}

	public void addEntity(Entity e) {
		world.getEntities().add(e);
	}

	public boolean isSolid() {
		if (world == null || !world.isDamageEnable()) {
			return true;
		}
		return false;
	}

	/** Spends the energy if the machine has that much; otherwise spends nothing and refuses. */
	public synchronized boolean useEnergy(double energy) {
		// Synchronized with damage, so concurrent callers cannot both pass the check on the same
		// energy.
		if (state.energy < energy) return false;
		state.energy -= energy;
		return true;
	}



	@Override
	public double getInitialEndurance() {
		return allParts.stream()
				.map(b -> b.getInitialEndurance())
				.reduce(0D, (a, b) -> a + b);
	}


	@Override
	public double getRemainEndurance() {
		return state.endurance;
	}

	@Override
	public void setEndurance(double endurance) {
		// Scales each part by the ratio of target to the cached endurance. For example, a cache of
		// 200 and a target of 100 halves each part. A cache of zero leaves everything unchanged.
		if (getRemainEndurance() == 0) {
			return;
		}
		double scale = endurance / getRemainEndurance();
		allParts.parallelStream()
		.forEach(p -> p.setEndurance(p.getRemainEndurance() * scale));
	}

	@Override
	public void resetEndurance() {
		machinePart.resetEndurance();
		state.endurance = allParts.parallelStream().mapToDouble(p -> p.getRemainEndurance()).sum();
	}

	private void resetEnergy() {
		state.energy = 100;
	}

	public MachineState getState() {
		return state;
	}

	public boolean isFcsEnable() {
		return fcsEnable;
	}

	public void setFcsEnable(boolean fcsEnable) {
		this.fcsEnable = fcsEnable;
	}

	public void setCamera(Vector pos, Vector axis, Vector top) {
		camera.set(pos, axis, top);
	}

	public GameCamera getCamera() {
		return camera;
	}


	public void setCameraAxis(Vector axis) {
		cameraAxis.set(axis);
	}

	public Vector getCameraAxis() {
		return cameraAxis;
	}

	public boolean getAction() {
		return action;
	}

	public void print(String text) {
		printer.accept(text);
	}

	public void setPrinter(Consumer<String> printer) {
		this.printer = printer;
	}

	public void printGlobal(String text) {
		globalPrinter.accept(text);
	}

	public void setGlobalPrinter(Consumer<String> printer) {
		this.globalPrinter = printer;
	}

	@Override
	public int getWeight() {
		return countWeight();
	}

	@Override
	public void setTex(ColorEnum color) {
		getRootPart().setTex(color);
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	private void setCollidability() {
		functionalBlocks.parallelStream()
		.filter(b -> b instanceof ConnectionBlock)
		.map(b -> (ConnectionBlock)b)
		.forEach(c -> c.setCollidability());

	}

	/**
	 * Damage is spread proportionally: each block keeps (endurance - damage) / endurance of what
	 * it has, clamped at 0. Endurance 400 with damage 100 leaves every block at 0.75 of its value;
	 * damage of 400 or more zeroes them all.
	 */
	public synchronized void damage(double damage) {
		double endurance = getAllParts().parallelStream()
				.mapToDouble(p -> p.getRemainEndurance())
				.sum();
		if (endurance == 0) {
			return;
		}
		double baseEndurance = Math.max((endurance -  damage) / endurance, 0);

		getAllParts()
		.stream()
		.forEach(p -> p.getAllBlocks()
				.stream()
				.forEach(b -> b.setEndurance(b.getRemainEndurance() * baseEndurance)));
	}

	/**
	 * Must run after all parts and blocks are added. The order is: reset endurance, cache each
	 * block's parent, link adjacent block pairs within each part, link each connection block with
	 * adjacent blocks of its child part in both directions, and set collidability last.
	 */
	public void initialize() {
		resetEndurance();
		getAllParts().parallelStream()
		.forEach(p -> p.getAllBlocks().stream()
				.forEach(b -> b.cacheParent()));
		getAllParts().parallelStream()
		.forEach(p -> p.getAllBlocks().stream()
				.forEach(block -> p.getAllBlocks().stream()
						.filter(b -> b != block)
						.forEach(b -> block.addIfAdjacent(b))));
		getFunctionalBlocks().stream()
		.filter(b -> b != null)
		.filter(b -> b instanceof ConnectionBlock)
		.map(b -> (ConnectionBlock)b)
		.forEach(c -> c.getChild().getAllBlocks().stream()
				.forEach(b -> {
					c.addIfAdjacent(b);
					if (c.isAdjacent(b)) {
						b.addIfAdjacent(c);
					}
				}));
		setCollidability();
	}
}
