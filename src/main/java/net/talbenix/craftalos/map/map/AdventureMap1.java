/*
 * Builds a fixed course of a green floor, yellow ramps and walkways, one white block and a
 * thirty-step staircase, and supplies one compiled box object and the start place and rotation.
 * Pieces are written as grid corner coordinates. Four-corner tops go through make2 to gain a
 * bottom face, every piece is scaled by make, and the whole group is shifted at the end.
 */
package net.talbenix.craftalos.map.map;

import java.io.FileNotFoundException;

import net.talbenix.craftalos.compiler.CompileException;
import net.talbenix.craftalos.compiler.MachineCompiler;
import net.talbenix.craftalos.game.ColorEnum;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.map.MapBuilder;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.craftalos.phisics.WorldObject;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.model.Shape;
import net.talbenix.glui.model.model.BoxShape;
import net.talbenix.glui.system.utils.FileUtils;

public class AdventureMap1 implements MapBuilder {
	/**
	 * Scale for x and z, so one grid step is 60 world units.
	 */
	private static final float BLOCK_SIZE = 60;
	/**
	 * Scale for y, half the horizontal step, so one height step is 30 units.
	 */
	private static final float BLOCK_HEIGHT = 30;

	private static final Vector FIRST_PLACE = new MutVector().set(0, -24, -150);

	private static final Vector FIRST_ROTATE = new MutVector().set(Vector.Y_AXIS).resize(Math.PI / 2);

	@Override
	public Vector getFirstPlace() {
		return FIRST_PLACE;
	}

	@Override
	public Vector getFirstRotate() {
		return FIRST_ROTATE;
	}

	@Override
	public PhysicsObject[] makeObjects() {
		PhysicsObject[] rtn = new PhysicsObject[1];
		// The box is reloaded and compiled on each call. If either step throws, the trace is
		// printed and the single slot stays null.
		try {
			PhysicsObject block = MachineCompiler.compile(FileUtils.loadFile("res/object/box.bcm")).getMachinePart();
			// This offset is in world units, not grid steps.
			block.getModel().moveP(new MutVector().set(-80, 0, 100));
			rtn[0] = block;
		} catch (FileNotFoundException | CompileException e) {
			e.printStackTrace();
		}
		return rtn;
	}

	@Override
	public WorldObject make() {

		ModelGroup map = new ModelGroup();

		// Four corners at y=0, then four at y=-1, over a 16 by 16 grid. This gives a 960 by 960
		// slab 30 units thick whose top is at 0.
		float[] vertex = new float[] { 0, 0, 0, 0, 0, 16, 16, 0, 16, 16, 0, 0, 0, -1, 0, 0, -1, 16, 16, -1, 16, 16, -1,
				0 };

		// Floor
		Shape floor = make(vertex, ColorEnum.MAP_GREEN.getRgba());
		map.addModels(floor);

		// Each array from here lists four top corners, and make2 extends them down to y=-0.1. This
		// one rises from height 4 to 5 between z 0 and 1, across x 0 to 2.
		vertex = new float[] { 0, 4, 0, 0, 5, 1, 2, 5, 1, 2, 4, 0 };
		map.addModels(make2(vertex, ColorEnum.MAP_YELLOW.getRgba()));
		vertex = new float[] { 0, 5, 1, 0, 5, 3, 2, 5, 3, 2, 5, 1 };
		map.addModels(make2(vertex, ColorEnum.MAP_YELLOW.getRgba()));
		vertex = new float[] { 0, 5, 3, 0, 1, 7, 2, 1, 7, 2, 5, 3 };
		map.addModels(make2(vertex, ColorEnum.MAP_YELLOW.getRgba()));
		vertex = new float[] { 0, 1, 7, 0, 1, 8, 2, 1, 8, 2, 1, 7 };
		map.addModels(make2(vertex, ColorEnum.MAP_YELLOW.getRgba()));

		vertex = new float[] { 2, 1, 7, 2, 1, 8, 3, 0, 8, 3, 0, 7 };
		map.addModels(make2(vertex, ColorEnum.MAP_YELLOW.getRgba()));

		// A full eight-corner block sent straight to make, with its top at 5 and its bottom at 4.
		vertex = new float[] { 2, 5, 2, 2, 5, 3, 4, 5, 3, 4, 5, 2, 2, 4, 2, 2, 4, 3, 4, 4, 3, 4, 4, 2 };

		map.addModels(make(vertex, ColorEnum.WHITE.getRgba()));

		vertex = new float[] { 3, 0, 1, 3, 0, 2, 7, 4, 2, 7, 4, 1 };
		map.addModels(make2(vertex, ColorEnum.MAP_YELLOW.getRgba()));

		vertex = new float[] { 7, 4, 1, 7, 4, 2, 8, 4, 2, 8, 4, 1 };
		map.addModels(make2(vertex, ColorEnum.MAP_YELLOW.getRgba()));

		vertex = new float[] { 4, 5, 2, 4, 5, 3, 5, 4, 3, 5, 4, 2 };
		map.addModels(make2(vertex, ColorEnum.MAP_YELLOW.getRgba()));
		vertex = new float[] { 5, 4, 2, 5, 4, 3, 8, 4, 3, 8, 4, 2 };
		map.addModels(make2(vertex, ColorEnum.MAP_YELLOW.getRgba()));

		vertex = new float[] { 7, 4, 3, 7, 0, 9, 8, 0, 9, 8, 4, 3 };
		map.addModels(make2(vertex, ColorEnum.MAP_YELLOW.getRgba()));

		float h;
		float z;
		float z2;
		// Step i sits at height 4 - 2i/15 over z 3 + i/5 to 3 + (i+1)/5. So step 0 is at 4 over z
		// 3 to 3.2, and step 29 is at about 0.13 over z 8.8 to 9. After scaling, each step drops 4
		// units and is 12 deep.
		for (int i = 0; i < 30; i++) {
			h = 4 - (i * (2.0f / 15.0f));
			z = 3 + (i * (1.0f / 5.0f));
			z2 = 3 + ((i + 1) * (1.0f / 5.0f));
			vertex = new float[] { 5, h, z, 5, h, z2, 7, h, z2, 7, h, z };
			map.addModels(make2(vertex, ColorEnum.MAP_YELLOW.getRgba()));
		}

		// The 30-unit drop is one height step.
		map.moveP(new MutVector().set(-4 * BLOCK_SIZE, -1 * BLOCK_HEIGHT, 7 * BLOCK_SIZE));

		return new WorldObject(map);
	}

	/**
	 * Copies the 12 top values, then repeats each corner's x and z with y forced to -0.1. For
	 * example, index 12 gets vertex[0] and index 13 gets -0.1.
	 */
	private static BoxShape make2(float[] vertex, int color) {
		float[] vertex2 = new float[24];
		for (int j = 0; j < 24; j++) {
			vertex2[j] = j >= 12 && (j % 3) == 1 ? -0.1f : vertex[j % 12];
		}
		return make(vertex2, color);
	}

	/**
	 * Scales the array in place, so the caller's array changes: x by 60, y by 30 and z by -60,
	 * which flips z. For example, corner (2, 5, 3) becomes (120, 150, -180).
	 */
	private static BoxShape make(float[] vertex, int color) {
		for (int i = 0; i < 24; i++) {
			vertex[i] *= (i % 3) == 1 ? BLOCK_HEIGHT : ((i % 3) == 2) ? -BLOCK_SIZE : BLOCK_SIZE;
		}
		BoxShape box = new BoxShape(vertex, TextureEnum.WHITE.getAsInfo());
		box.setColor(color);
		return box;
	}
}
