/*
 * Describes a small course built from boxes: a green ground, yellow platforms with two ramps, a
 * light-blue block, and white floor lines. make returns the static scene as one WorldObject.
 * makeObjects adds one movable object compiled from a file, and getFirstPlace gives the start
 * point. As in the other layout, every box has eight corners that are doubled in place before a
 * BoxShape is made from them.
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
import net.talbenix.glui.model.model.BoxShape;
import net.talbenix.glui.system.utils.FileUtils;

public class RoboConMapA2 implements MapBuilder {
	public static final Vector FIRST_PLACE = new MutVector().set(48, 48, 48);

	@Override
	public Vector getFirstPlace() {
		return FIRST_PLACE;
	}

	@Override
	public PhysicsObject[] makeObjects() {
		// If loading or compiling fails, the stack trace is printed and the array comes back with
		// its only slot still null.
		PhysicsObject[] rtn = new PhysicsObject[1];
		try {
			// The compiled machine part is moved to (20, 32, 320) so it sits on the course.
			PhysicsObject block = MachineCompiler.compile(FileUtils.loadFile("res/object/box.bcm")).getMachinePart();
			block.getModel().moveP(new MutVector().set(20, 32, 320));
			rtn[0] = block;
		} catch (FileNotFoundException | CompileException e) {
			e.printStackTrace();
		}
		return rtn;
	}

	@Override
	public WorldObject make() {
		ModelGroup map = new ModelGroup();
		ModelGroup line = new ModelGroup(true, false);
		map.addModels(line);

		// The ground spans x -144..144, z -192..192 and y -4..0 before doubling, so its top face
		// is at y 0.
		map.addModels(makeBox(-144, -192, -4, 288, 384, 4, ColorEnum.GREEN.getRgba()));//地面

		//壁
		map.addModels(makeBox(0, 0, 0,
				48, 48, 16,
				ColorEnum.MAP_YELLOW.getRgba()));
		map.addModels(makeBox(48, 12, 12,
				48, 24, 4,
				ColorEnum.MAP_YELLOW.getRgba()));
		map.addModels(makeBox(96, 0, 0,
				48, 48, 16,
				ColorEnum.MAP_YELLOW.getRgba()));
		map.addModels(makeBox(112, 16, 16,
				16, 16, 6,
				ColorEnum.MAP_LIGHT_BLUE.getRgba()));
		map.addModels(makeBox(0, 144, 0,
				144, 48, 16,
				ColorEnum.MAP_YELLOW.getRgba()));


		//斜面
		map.addModels(makeBox(
				new float[] {
						0, 16, 48,
						48, 16, 48,
						48, 0, 80,
						0, 0, 80,
						0, 0, 48,
						48, 0, 48,
						48, 0, 80,
						0, 0, 80
				}, ColorEnum.MAP_YELLOW.getRgba()));

		// Each ramp is written as raw corners: the top face reaches height 16 at one end and 0 at
		// the other, over a flat bottom. The earlier ramp falls from z 48 to 80; this one rises
		// from z 112 to 144.
		map.addModels(makeBox(
				new float[] {
						96, 0, 112,
						144, 0, 112,
						144, 16, 144,
						96, 16, 144,
						96, 0, 112,
						144, 0, 112,
						144, 0, 144,
						96, 0, 144
				}, ColorEnum.MAP_YELLOW.getRgba()));

		map.addModels(makeBox(48, 48, 0,
				2, 64, 2,
				ColorEnum.MAP_YELLOW.getRgba()));
		map.addModels(makeBox(94, 80, 0,
				2, 64, 2,
				ColorEnum.MAP_YELLOW.getRgba()));

		// Line strips run from y -3 to 0.02, so their top sits just above the ground's top face at
		// 0.
		line.addModels(makeBox(-120, 24, -3,
				4, 144, 3.02F,
				ColorEnum.WHITE.getRgba()));
		line.addModels(makeBox(-120, 164, -3,
				96, 4, 3.02F,
				ColorEnum.WHITE.getRgba()));
		line.addModels(makeBox(-28, 96, -3,
				4, 72, 3.02F,
				ColorEnum.WHITE.getRgba()));
		line.addModels(makeBox(-64, 96, -3,
				40, 4, 3.02F,
				ColorEnum.WHITE.getRgba()));
		line.addModels(makeBox(-64, 24, -3,
				4, 76, 3.02F,
				ColorEnum.WHITE.getRgba()));
		line.addModels(makeBox(-120, 24, -3,
				60, 4, 3.02F,
				ColorEnum.WHITE.getRgba()));

		// Grid rows are centred on z = -168 + 24*i. For i = 1 the strip spans z -146..-142, and i
		// runs from 1 to 5.
		for (int i = 1; i < 6; i++) {
			line.addModels(makeBox(-120, -168 + 24 * i - 2, -3,
					96, 4, 3.02F,
					ColorEnum.WHITE.getRgba()));
		}

		// Grid columns use the same 24-unit step on x. For i = 1 the strip starts at x -98 and is
		// 4 wide.
		for (int i = 1; i < 4; i++) {
			line.addModels(makeBox(-120 + 24 * i - 2, -168, -3,
					4, 144, 3.02F,
					ColorEnum.WHITE.getRgba()));
		}
		return new WorldObject(map);
	}

	private static BoxShape makeBox(float x, float z, float y, float width, float depth, float height, int color) {
		return RoboConMapA2.makeBox(new float[] {
				x, y + height, z,
				x + width, y + height, z,
				x + width, y + height, z + depth,
				x, y + height, z + depth,
				x, y, z,
				x + width, y, z,
				x + width, y, z + depth,
				x, y, z + depth }, color);
	}

	/**
	 * Doubles the caller's array in place, so each call needs a fresh array of at least 24 floats.
	 */
	private static BoxShape makeBox(float[] vertex, int color) {
		//座標を2倍にするぞ
		for (int i = 0; i < 24; i++)
			vertex[i] *= 2;
		BoxShape rtn = new BoxShape(vertex, TextureEnum.WHITE.getAsInfo());
		rtn.setColor(color);
		return rtn;
	}
}
