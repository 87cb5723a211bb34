/*
 * Is a physics object made of blocks and child parts. It keeps its own weight and center separate
 * from totals that include its children, builds an inertia tensor in computeCenter, and sums or
 * scales endurance over its blocks. partsTouchTest gives the block contacts between two parts,
 * skipping parent and child pairs marked non-collidable.
 */
package net.talbenix.craftalos.game;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.talbenix.craftalos.game.parts.LinkBlock;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.craftalos.phisics.PhysicsProperty;
import net.talbenix.glui.amount.Matrix;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.model.Shape;
import net.talbenix.glui.model.utils.TouchInfo;

public final class Part
extends PhysicsObject
implements MachineProperty, ColorSettable {


	/**
	 * addBlock and removeBlock keep blockList and blockModel in step.
	 */
	private final List<Block> blockList = new ArrayList<>();
	private final ModelGroup blockModel = new ModelGroup();

	private final Machine machine;
	private Part parent;
	private boolean collidableWithParent = true;

	/**
	 * center and weight include children; singleCenter and singleWeight cover only this part's own
	 * blocks.
	 */
	private Vector center = new MutVector();
	private int weight;
	private Matrix tensor;
	private MutVector singleCenter = new MutVector();
	private int singleWeight;

	public Part(Machine machine){
		super(new ModelGroup());
		((ModelGroup)getModel()).addModels(getBlockModel());
		this.machine = machine;
	}

	/**
	 * The machine's top-level part uses the MachineModel itself as its model, so blockModel is not
	 * added to it here.
	 */
	public Part(Machine machine, MachineModel machineModel) {
		super(machineModel);
		this.machine = machine;
	}

	public Machine getMachine() {
		return machine;
	}

	protected void addBlock(Block block) {
		blockList.add(block);
		blockModel.addModels(block.getModel());
	}

	public void addBlocks(Block ...blocks) {
		for (Block b : blocks) {
			addBlock(b);
		}
	}

	public void removeBlock(Block block) {
		blockList.remove(block);
		blockModel.removeModel(block.getModel());
	}

	/**
	 * Also sets the child's parent link, which partsTouchTest reads.
	 */
	public void addPart(Part child) {
		addChild(child);
		child.setParent(this);
	}

	public void removePart(Part child) {
		removeChild(child);
		child.setParent(null);
	}

	private void setParent(Part parent) {
		this.parent = parent;
	}

	public List<Block> getAllBlocks() {
		return blockList;
	}


	public Model getBlockModel() {
		return blockModel;
	}

	/**
	 * Returns the first block whose model contains the shape, or null when none does.
	 */
	public Block getByShape(Shape shape) {
		for (Block b : getAllBlocks()) {
			if (shape.isParent(b.getModel())) {
				return b;
			}
		}
		return null;
	}

	public void setColorType(boolean opaque, boolean dark) {
		blockList.stream().forEach(b -> b.setColorType(opaque, dark));
	}

	public void setColorTypeRec(boolean opaque, boolean dark) {
		setColorType(opaque, dark);
		getChildren().stream()
		.forEach(m -> ((Part)m).setColorTypeRec(opaque, dark));
	}

	/**
	 * Contacts shorter than 0.15 are dropped. Those under 0.3 are rescaled by (size - 0.15) * 2,
	 * so 0.2 becomes 0.1 and 0.3 stays 0.3.
	 */
	public List<TouchInfo> partsTouchTest(Part p) {
		if (
				parent == p && !collidableWithParent
				|| p.parent == this && !p.collidableWithParent
				) {
			return null;
		}
		if (!getBlockModel().getBound().crossing(p.getBlockModel().getBound())) {
			return null;
		}
		List<TouchInfo> list = new ArrayList<>();
		getAllBlocks().stream()
		.forEach(c -> p.getAllBlocks().stream()
				.forEach(c2 -> c.getModel().touchTest(c2.getModel(), list)));
		list.removeIf(t -> t.getVec().getSize() < 0.15);
		list.stream()
		.filter(t -> t.getVec().getSize() < 0.3)
		.forEach(t -> t.resize((t.getVec().getSize() - 0.15) * 2));
		return list;
	}

	public void setCollidableWithParent(boolean collidability) {
		this.collidableWithParent = collidability;
	}

	@Override
	public boolean hasDomesticCollide() {
		return true;
	}

	@Override
	public int getSingleWeight() {
		return singleWeight;
	}

	@Override
	public Vector getSingleCenter() {
		return singleCenter;
	}


	@Override
	public int getWeight() {
		return weight;
	}

	@Override
	public Vector getCenter() {
		return center;
	}

	@Override
	public Matrix getTensor() {
		return tensor;
	}


	@Override
	protected void computeMove() {
		// A part that has blocks but no endurance left stops moving.
		if (blockList.isEmpty() || isAlive()) {
			super.computeMove();
		}
	}


	@Override
	protected void computePhisics() {
		// Link blocks are applied before the superclass physics step.
		blockList.stream()
		.filter(b -> b instanceof LinkBlock)
		.forEach(b -> ((LinkBlock)b).link());
		super.computePhisics();
	}

	@Override
	public void computeCenter() {
		// Combines the own-block center and the children's center by their weights. The tensor
		// adds each child's and each live block's tensor plus getOffsetTensor for its offset from
		// this part's center.
		singleWeight = calcWeightAndCenter(singleCenter, getAllBlocks());
		MutVector center = new MutVector();
		weight = calcWeightAndCenter(center, getChildren());
		if (singleWeight > 0) {
			this.center = MutVector.iDivision(singleCenter, center, weight, singleWeight);
			weight += singleWeight;
		} else {
			this.center = center;
		}
		tensor = new Matrix(0, 0, 0, 0, 0, 0, 0, 0, 0);
		Consumer<PhysicsProperty> c = (gc) -> {
			tensor.add(gc.getTensor());
			Vector r = new MutVector().set(getCenter(), gc.getCenter());
			tensor.add(getOffsetTensor(r, gc.getWeight()));
		};
		getChildren().stream().forEach(p -> c.accept(p));
		getAllBlocks().stream()
		.filter(b -> b.isAlive())
		.forEach(b -> c.accept(b));
	}

	/**
	 * computeCenter runs on every element before the alive check. Only live elements add to the
	 * weighted mean: weights 2 at x=0 and 6 at x=4 give weight 8 at x=3. With none alive, the
	 * result is weight 0 at the zero vector.
	 */
	private static int calcWeightAndCenter(MutVector dst, List<? extends PhysicsProperty> list) {
		int weight = 0;
		double x = 0, y = 0, z = 0;
		for (PhysicsProperty p : list) {
			p.computeCenter();
			if ( ! ((MachineProperty)p).isAlive()) {
				continue;
			}
			int w = p.getWeight();
			Vector c = p.getCenter();
			weight += w;
			x += c.getX() * w;
			y += c.getY() * w;
			z += c.getZ() * w;
		}
		if (weight > 0) {
			dst.set(x / weight, y / weight, z / weight);
		} else {
			dst.set(Vector.ZERO);
		}
		return weight;
	}

	@Override
	public void clear() {
		super.clear();
		blockList.clear();
		blockModel.clearChildren();
		((ModelGroup)getModel()).addModels(blockModel);
	}

	@Override
	public double getInitialEndurance() {
		return blockList.stream()
				.map(b -> b.getInitialEndurance())
				.reduce(0D, (a, b) -> a + b);
	}

	@Override
	public void setTex(ColorEnum color) {
		getChildren().stream()
		.forEach(c -> ((ColorSettable)c).setTex(color));
		getAllBlocks().stream()
		.filter(b -> b instanceof ColorSettable)
		.forEach(b -> ((ColorSettable)b).setTex(color));
	}

	/**
	 * Moves every child part and block of src onto dst, then clears src.
	 */
	public static void replaceAllChildren(Part src, Part dst) {

		src.getChildren()
		.stream()
		.forEach(p -> dst.addPart((Part) p));
		src.getAllBlocks().stream()
		.forEach(b -> dst.addBlocks(b));
		src.clear();
	}

	@Override
	public void resetEndurance() {
		getAllBlocks().stream().forEach(b -> b.resetEndurance());
		getChildren().stream().forEach(p -> ((Part)p).resetEndurance());
		// Recomputes both weights after the endurance reset.
		singleWeight =  getAllBlocks().stream().mapToInt(b -> b.getWeight()).sum();
		weight = singleWeight + getChildren().stream().mapToInt(p -> p.getWeight()).sum();
	}

	@Override
	public double getRemainEndurance() {
		return getAllBlocks().stream()
				.map(b -> b.getRemainEndurance())
				.reduce(0D, (a, b) -> a + b);
	}

	@Override
	public void setEndurance(double endurance) {
		double remain = getRemainEndurance();
		boolean fromInitial = remain <= 0;
		// With nothing left, scaling starts from initial values, which brings blocks back. For
		// example, initial 50 + 50 with a target of 40 gives 20 each.
		double scale = endurance / (fromInitial ? getInitialEndurance() : remain);
		getAllBlocks().stream()
		.forEach(b -> b.setEndurance((fromInitial ? b.getInitialEndurance() : b.getRemainEndurance()) * scale));
	}

	public void destroy() {
		getAllBlocks().stream()
		.filter(b -> b.isAlive())
		.forEach(b -> b.damage(b.getRemainEndurance()));
	}

}
