/*
 * Rebuilds a model group as a spatial tree so that no leaf group holds more than 128 models,
 * unless their centers coincide. divide() creates a fresh instance whose list records every child
 * with the center of its bound, then empties the group and calls addToModel() on a box around it.
 * Each call counts the centers inside its box. When there are too many, it cuts the longest side
 * of their tight box into three equal slabs and adds one child group per slab before filling it
 * recursively.
 */
package net.talbenix.glui.system.utils;

import java.util.ArrayList;
import java.util.List;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.model.utils.Bound;

/**
 * モデルを空間で分割し、木構造のグループにまとめるクラス
 */
public class ModelDivider {
	/**
	 * A box holding more centers than this is split further.
	 */
	private static final int MAX_SHAPE = 128;
	/**
	 * Number of equal slabs each split produces.
	 */
	private static final int DIVIDE = 3;

	/**
	 * Filled once in divideModel() and never shrunk, so every recursive call filters the whole
	 * list.
	 */
	private final List<ModelPlace> models = new ArrayList<>();

	private static class ModelPlace {
		final Vector place;
		final Model model;

		ModelPlace(final Vector place, final Model model) {
			this.place = place;
			this.model = model;
		}
	}

	/**
	 * 分割本体
	 *
	 * @param m
	 */
	public static void divide(final ModelGroup m) {
		new ModelDivider().divideModel(m);
	}

	private void divideModel(final ModelGroup m) {
		m.callConfirmCoordinate();
		m.setBound();
		m.getAllChildren().stream().forEach(c -> this.models.add(new ModelPlace(c.getBound().getCenter(), c)));
		m.clearChildren();
		// Padding by 1 on every side keeps centers that lie on the group's own bound inside the
		// root box.
		this.addToModel(m, m.getBound().getMinX() - 1, m.getBound().getMaxX() + 1, m.getBound().getMinY() - 1,
				m.getBound().getMaxY() + 1, m.getBound().getMinZ() - 1, m.getBound().getMaxZ() + 1);
	}

	private void addToModel(final ModelGroup parent, double minX, double maxX, double minY, double maxY, double minZ,
			double maxZ) {
		final Bound bound = new Bound();
		bound.set(new MutVector().set(minX, minY, minZ));
		bound.set(new MutVector().set(maxX, maxY, maxZ));

		final int cnt = (int) this.models.stream().filter(m -> bound.contain(m.place)).count();
		// An empty box returns at once, leaving empty the child group that its parent already
		// added.
		if (cnt == 0) {
			return;
		}
		if (cnt > ModelDivider.MAX_SHAPE) {
			final Bound subBound = new Bound();
			this.models.stream().filter(m -> bound.contain(m.place)).forEach(m -> subBound.set(m.place));
			// Centers that all coincide cannot be separated, so they stay together in this group.
			if (subBound.getMaxX() == subBound.getMinX() && subBound.getMaxY() == subBound.getMinY()
					&& subBound.getMaxZ() == subBound.getMinZ()) {
				this.models.stream().filter(m -> bound.contain(m.place)).forEach(m -> parent.addModels(m.model));
				return;
			}
			// Raising the upper corner by 0.1 keeps the largest center off the top edge of the
			// last slab.
			subBound.set(new MutVector().set(subBound.getMaxX() + 0.1, subBound.getMaxY() + 0.1,
					subBound.getMaxZ() + 0.1));
			// Picks the longest extent: x only if strictly longer than both others, then y if
			// longer than z, otherwise z, so extents 5, 5 and 2 split along y.
			if (subBound.getMaxX() - subBound.getMinX() > subBound.getMaxY() - subBound.getMinY()
					&& subBound.getMaxX() - subBound.getMinX() > subBound.getMaxZ() - subBound.getMinZ()) { // x軸基準に分割
				minX = subBound.getMinX();
				maxX = subBound.getMaxX();
				for (int i = 0; i < ModelDivider.DIVIDE; ++i) {
					final ModelGroup child = new ModelGroup();
					parent.addModels(child);
					// An x range of 0 to 9 gives slabs 0-3, 3-6 and 6-9, while the other axes keep
					// the parent box.
					this.addToModel(child, minX + (maxX - minX) / ModelDivider.DIVIDE * i,
							minX + (maxX - minX) / ModelDivider.DIVIDE * (i + 1), minY, maxY, minZ, maxZ);
				}
				return;
			}
			if (subBound.getMaxY() - subBound.getMinY() > subBound.getMaxZ() - subBound.getMinZ()) { // y軸基準に分割
				minY = subBound.getMinY();
				maxY = subBound.getMaxY();
				for (int i = 0; i < ModelDivider.DIVIDE; ++i) {
					final ModelGroup child = new ModelGroup();
					parent.addModels(child);
					this.addToModel(child, minX, maxX, minY + (maxY - minY) / ModelDivider.DIVIDE * i,
							minY + (maxY - minY) / ModelDivider.DIVIDE * (i + 1), minZ, maxZ);
				}
				return;
			} // z軸基準に分割
			minZ = subBound.getMinZ();
			maxZ = subBound.getMaxZ();
			for (int i = 0; i < ModelDivider.DIVIDE; ++i) {
				final ModelGroup child = new ModelGroup();
				parent.addModels(child);
				this.addToModel(child, minX, maxX, minY, maxY, minZ + (maxZ - minZ) / ModelDivider.DIVIDE * i,
						minZ + (maxZ - minZ) / ModelDivider.DIVIDE * (i + 1));
			}
			return;
		}
		// With at most 128 centers, the models go straight into this group as leaves.
		this.models.stream().filter(m -> bound.contain(m.place)).forEach(m -> parent.addModels(m.model));
	}
}
