/*
 * Builds five identical lanes side by side on a long yellow street, places one compiled object per
 * lane, and gives one restart place per lane. Positions are given in grid steps of 72 units and
 * converted by move and the makeBlock overloads. stage03 assembles a lane from a height matrix,
 * two sloped blocks, four thin plates, a light blue block and a text label. make shifts each lane
 * 4 steps further in x.
 */
package net.talbenix.craftalos.map.map;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.talbenix.craftalos.compiler.CompileException;
import net.talbenix.craftalos.compiler.MachineCompiler;
import net.talbenix.craftalos.game.ColorEnum;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.map.MapBuilder;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.craftalos.phisics.WorldObject;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.model.model.BoxShape;
import net.talbenix.glui.model.model.TextGroup;
import net.talbenix.glui.system.utils.FileUtils;

public class MiniRoboConMap implements MapBuilder {
	private static final int BLOCK_SIZE = 72;

	private static final Vector FIRST_PLACE = new MutVector().set(BLOCK_SIZE, BLOCK_SIZE + 4, 0);

	/**
	 * One entry per lane, matching the lane x offsets 0, 4, 8, 12 and 16 used in make.
	 * RESTART_ROTATES has the same count.
	 */
	private static final Vector[] RESTART_PLACES = { 
			new MutVector().set(0 * BLOCK_SIZE, BLOCK_SIZE + 4, 1 * BLOCK_SIZE),
			new MutVector().set(4 * BLOCK_SIZE, BLOCK_SIZE + 4, 1 * BLOCK_SIZE),
			new MutVector().set(8 * BLOCK_SIZE, BLOCK_SIZE + 4, 1 * BLOCK_SIZE),
			new MutVector().set(12 * BLOCK_SIZE, BLOCK_SIZE + 4, 1 * BLOCK_SIZE),
			new MutVector().set(16 * BLOCK_SIZE, BLOCK_SIZE + 4, 1 * BLOCK_SIZE) };
	private static final Vector[] RESTART_ROTATES = { new MutVector().set(Vector.ZERO),
			new MutVector().set(Vector.ZERO), new MutVector().set(Vector.ZERO), new MutVector().set(Vector.ZERO),
			new MutVector().set(Vector.ZERO) };

	@Override
	public Vector[] getRestartPlaces() {
		return RESTART_PLACES;
	}

	@Override
	public Vector[] getRestartRotates() {
		return RESTART_ROTATES;
	}

	@Override
	public PhysicsObject[] makeObjects() {
		List<PhysicsObject> list = new ArrayList<>();
		// The try surrounds the whole loop, so a load or compile failure stops it, and only the
		// objects built before the failure are returned.
		try {
			for (int i = 0; i < 5; i++) {
				PhysicsObject block = MachineCompiler.compile(FileUtils.loadFile("res/object/_HamBurger.bcm"))
						.getMachinePart();
				// Object i goes to grid (4i, 8), in line with lane i's x offset, then is raised
				// 1.4 steps (100.8 units).
				move(block.getModel(), i * 4, 8);
				block.getModel().moveP(Vector.Y_AXIS, 1.4d * BLOCK_SIZE);
				list.add(block);
			}
		} catch (FileNotFoundException | CompileException e) {
			e.printStackTrace();
		}
		return list.toArray(new PhysicsObject[list.size()]);
	}

	@Override
	public Vector getFirstPlace() {
		return FIRST_PLACE;
	}

	@Override
	public WorldObject make() {
		ModelGroup base = new ModelGroup();

		// Street
		ModelGroup street = new ModelGroup();
		// The street is 20 steps wide, 3 deep and 1 high. It is moved 8.5 steps in x, between the
		// first lane at 0 and the last at 16.
		BoxShape box = makeBlock(0, 0, 20, 3, 1, ColorEnum.MAP_YELLOW.getRgba());
		move(box, 8.5, 0);
		street.addModels(box);
		base.addModels(street);

		ModelGroup stage = stage03(1);
		move(stage, 0, 2);
		base.addModels(stage);

		stage = stage03(2);
		move(stage, 4, 2);
		base.addModels(stage);

		stage = stage03(3);
		move(stage, 8, 2);
		base.addModels(stage);

		stage = stage03(4);
		move(stage, 12, 2);
		base.addModels(stage);

		stage = stage03(5);
		move(stage, 16, 2);
		base.addModels(stage);

		return new WorldObject(base);
	}

	private static ModelGroup stage03(int i) {
		ModelGroup base = new ModelGroup();
		ModelGroup deco = new ModelGroup(true, false);
		base.addModels(deco);
		makeTextA(deco, new String[] { "レーン" + i, "モノをカイシユウしよう" });
		// Rows listed here from first to last land at z 6 down to 0. The zero in the last row
		// leaves x=2, z=0 empty for the light blue block added at the end.
		makeBlockMatrix(base, new double[][] { { 1.35, 1, 1.35 }, { 1, 1, 1 }, { 1, 1, 1 }, { 1.35, 1, 1.35 },
				{ 1, 1, 1 }, { 1, 1, 1 }, { 1, 1, 0 } });

		// Ramp at x 0 over z 2 and 1. This block slopes from 1.175 on its low-z edge to 1.35 on
		// its high-z edge, and the next from 1 to 1.175. Together they climb from plain height 1
		// up to the 1.35 block at z 3.
		double[] height = { 1.35, 1.35, 1.175, 1.175 };
		base.addModels(makeBlock(0, 2, 1, 1, height, ColorEnum.MAP_GREEN.getRgba()));

		double[] height2 = { 1.175, 1.175, 1, 1 };
		base.addModels(makeBlock(0, 1, 1, 1, height2, ColorEnum.MAP_GREEN.getRgba()));

		// Plates 0.05 steps thick are raised 1.3 steps, so their tops reach 1.35 steps, the height
		// of the tall matrix blocks.
		BoxShape box = makeBlock(1, 3, 0.05, ColorEnum.MAP_YELLOW.getRgba());
		box.moveP(Vector.Y_AXIS, 1.3 * BLOCK_SIZE);
		base.addModels(box);

		box = makeBlock(2, 4, 0.05, ColorEnum.MAP_YELLOW.getRgba());
		box.moveP(Vector.Y_AXIS, 1.3 * BLOCK_SIZE);
		base.addModels(box);

		box = makeBlock(2, 5, 0.05, ColorEnum.MAP_YELLOW.getRgba());
		box.moveP(Vector.Y_AXIS, 1.3 * BLOCK_SIZE);
		base.addModels(box);

		box = makeBlock(1, 6, 0.05, ColorEnum.MAP_YELLOW.getRgba());
		box.moveP(Vector.Y_AXIS, 1.3 * BLOCK_SIZE);
		base.addModels(box);

		base.addModels(makeBlock(2, 0, 1.2, ColorEnum.MAP_LIGHT_BLUE.getRgba()));
		return base;
	}

	private static void makeTextA(ModelGroup parent, String[] text) {
		for (int i = 0; i < text.length; i++) {
			TextGroup t = new TextGroup(text[i], 3);
			// Line i is raised 84 - 3i units, so each later line sits lower.
			t.moveP(Vector.Y_AXIS, 28 * 3 - 3 * i);
			move(t, -0.4, -0.5);
			parent.addModels(t);
		}
	}

	private static void move(Model obj, double x, double z) {
		obj.moveP(new MutVector().set(x * BLOCK_SIZE, 0, z * BLOCK_SIZE));
	}

	/**
	 * Row height[length-1-z] is placed at z, so the last row lands at z=0. Entries of 0 or less
	 * add no block.
	 */
	private static void makeBlockMatrix(ModelGroup parent, double[][] height) {
		for (int z = 0; z < height.length; z++) {
			for (int x = 0; x < height[z].length; x++) {
				if (height[height.length - 1 - z][x] > 0) {
					parent.addModels(
							makeBlock(x, z, height[height.length - 1 - z][x], ColorEnum.MAP_GREEN.getRgba()));
				}
			}
		}
	}

	private static BoxShape makeBlock(double x, double z, double height, int color) {
		return makeBlock(x, z, 1, 1, height, color);
	}

	/**
	 * Width, depth and height are in grid steps. The box is then lifted by half its scaled height.
	 */
	private static BoxShape makeBlock(double x, double z, double width, double depth, double height, int color) {
		height *= BLOCK_SIZE;
		BoxShape rtn = new BoxShape((float)(width * BLOCK_SIZE), (float) height, (float)(depth * BLOCK_SIZE),
				TextureEnum.WHITE.getAsInfo());
		rtn.setColor(color);
		rtn.moveP(new MutVector().set(x * BLOCK_SIZE, height / 2, z * BLOCK_SIZE));
		return rtn;
	}

	/**
	 * height[0] and height[1] set the top corners on the +z edge, and height[2] and height[3]
	 * those on the -z edge. The bottom four corners are at y=0, and no half-height lift is
	 * applied.
	 */
	private static BoxShape makeBlock(double x, double z, double width, double depth, double[] height, int color) {
		float fx = (float)(width * BLOCK_SIZE / 2);
		float[] fy = new float[4];
		float fz = (float)(depth * BLOCK_SIZE / 2);
		for(int i = 0; i < 4; i++) {
			fy[i] = (float)(height[i] * BLOCK_SIZE);
		}
		BoxShape rtn = new BoxShape(new float[] { 
				-fx, fy[2], -fz, fx, fy[3], -fz, fx, fy[1], fz, -fx, fy[0], fz,
				-fx, 0, -fz, fx, 0, -fz, fx, 0, fz, -fx, 0, fz
		}, TextureEnum.WHITE.getAsInfo());
		rtn.setColor(color);
		rtn.moveP(new MutVector().set(x * BLOCK_SIZE, 0, z * BLOCK_SIZE));
		return rtn;
	}
}
