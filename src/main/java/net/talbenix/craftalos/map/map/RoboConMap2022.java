/*
 * Builds a two-sided course from boxes, returns it as a WorldObject, and gives getFirstPlace as
 * its start point. makeMap lays out one side in map units from floor tiles, white lines, roofs,
 * two-part walls and text labels. make builds that side twice in two colours, moves and turns the
 * second copy, and adds a shared green ground under both. Each box passes through a makeBox
 * overload that turns a (x, z, width, depth) footprint into eight corners, flips z to negative,
 * and then doubles every coordinate.
 */
package net.talbenix.craftalos.map.map;

import net.talbenix.craftalos.game.ColorEnum;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.map.MapBuilder;
import net.talbenix.craftalos.phisics.WorldObject;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.model.model.BoxShape;
import net.talbenix.glui.model.model.TextGroup;

public class RoboConMap2022 implements MapBuilder {
	/**
	 * A single shared instance, returned by every getFirstPlace call.
	 */
	public static final Vector FIRST_PLACE = new MutVector().set(44, 0, -444);

	@Override
	public Vector getFirstPlace() {
		return FIRST_PLACE;
	}

	@Override
	public WorldObject make() {
		// Both halves come from the same layout and differ only in main colour, so a change in
		// makeMap shows up on both sides.
		ModelGroup map = makeMap(ColorEnum.MAP_BLUE.getRgba());
		ModelGroup map2 = makeMap(ColorEnum.MAP_RED.getRgba());
		// The red copy is shifted 568 units along X and then turned half a turn about the Y axis,
		// so it faces the blue copy.
		map2.moveL(Vector.X_AXIS, 568);
		map2.rotateL(Vector.ZERO, Vector.Y_AXIS, Math.PI);
		ModelGroup all = new ModelGroup();
		all.addModels(map, map2);
		// Ground is built with the seven-argument overload, which does not negate z, so it spans z
		// -350..350 (doubled to -700..700) under both halves.
		all.addModels(makeBox(-50, -350, -10, 384, 700, 2, ColorEnum.GREEN.getRgba()));
		return new WorldObject(all);
	}

	/**
	 * Coordinates are layout units measured with z growing away from the viewer; the helpers
	 * negate z. For example, makeBox(4, 20, 196, 16) gives x 4..200, z -20..-4, y -10..0, and
	 * after doubling x 8..400, z -40..-8, y -20..0.
	 */
	private static ModelGroup makeMap(int mainColor) {
		ModelGroup map = new ModelGroup();
		ModelGroup line = new ModelGroup(true, false);
		map.addModels(line);
		map.addModels(makeBox(4, 20, 196, 16, mainColor));
		map.addModels(makeBox(4, 200, 16, 180, mainColor));
		map.addModels(makeBox(24, 200, 16, 160, mainColor));
		map.addModels(makeBox(24, 40, 86, 16, mainColor));
		map.addModels(makeBox(120, 40, 60, 16, mainColor));
		map.addModels(makeBox(184, 80, 16, 60, mainColor));
		map.addModels(makeBox(164, 60, 16, 20, mainColor));
		map.addModels(makeBox(44, 60, 120, 16, mainColor));
		map.addModels(makeBox(44, 120, 16, 60, mainColor));
		map.addModels(makeBox(64, 100, 16, 36, mainColor));
		map.addModels(makeBox(80, 80, 104, 16, mainColor));
		map.addModels(makeBox(80, 100, 64, 16, mainColor));
		map.addModels(makeBox(60, 120, 116, 16, mainColor));
		map.addModels(makeBox(154, 100, 66, 16, mainColor));
		map.addModels(makeBox(186, 120, 54, 16, mainColor));
		map.addModels(makeBox(186, 120, 54, 16, mainColor));
		map.addModels(makeBox(224, 104, 16, 20, mainColor));
		map.addModels(makeBox(110, 40, 10, 6, mainColor));
		map.addModels(makeBox(144, 90, 10, 6, mainColor));
		map.addModels(makeBox(176, 120, 10, 6, mainColor));
		map.addModels(makeBox(204, 84, 16, 80, ColorEnum.MAP_GREEN.getRgba()));
		map.addModels(makeBox(220, 20, 60, 16, ColorEnum.MAP_GREEN.getRgba()));
		map.addModels(makeBox(224, 84, 16, 44, ColorEnum.MAP_GREEN.getRgba()));
		map.addModels(makeBox(224, 40, 26, 16, ColorEnum.MAP_GREEN.getRgba()));
		map.addModels(makeBox(244, 200, 16, 160, ColorEnum.MAP_GREEN.getRgba()));
		map.addModels(makeBox(264, 200, 16, 180, ColorEnum.MAP_GREEN.getRgba()));
		// Roofs are thin see-through slabs placed over the green sections.
		map.addModels(makeRoof(204, 84, 76, 80, ColorEnum.BLACK.getTransparentRgba()));
		map.addModels(makeRoof(244, 200, 36, 116, ColorEnum.BLACK.getTransparentRgba()));
		map.addModels(makeBox(250, 40, 10, 6, ColorEnum.MAP_GREEN.getRgba()));
		map.addModels(makeBox(4, 240, 36, 36, ColorEnum.MAP_YELLOW.getRgba()));
		map.addModels(makeBox(228, 272, 68, 68, ColorEnum.MAP_ORANGE.getRgba()));
		map.addModels(makeBox(20, 200, 4, 176, ColorEnum.WHITE.getRgba()));
		map.addModels(makeBox(20, 24, 164, 4, ColorEnum.WHITE.getRgba()));
		map.addModels(makeBox(180, 60, 4, 36, ColorEnum.WHITE.getRgba()));
		map.addModels(makeBox(60, 64, 124, 4, ColorEnum.WHITE.getRgba()));
		map.addModels(makeBox(60, 100, 4, 36, ColorEnum.WHITE.getRgba()));
		map.addModels(makeBox(60, 104, 164, 4, ColorEnum.WHITE.getRgba()));
		map.addModels(makeBox(220, 100, 4, 76, ColorEnum.WHITE.getRgba()));
		map.addModels(makeBox(220, 24, 44, 4, ColorEnum.WHITE.getRgba()));
		map.addModels(makeBox(260, 200, 4, 176, ColorEnum.WHITE.getRgba()));
		map.addModels(makeBox(4, 204, 36, 4, ColorEnum.WHITE.getRgba()));
		map.addModels(makeBox(244, 204, 36, 4, ColorEnum.WHITE.getRgba()));
		// Every makeWall call adds one opaque base piece to wallB and one see-through upper piece
		// to wallT, so the two groups stay the same length.
		ModelGroup wallB = new ModelGroup(true, true);
		ModelGroup wallT = new ModelGroup(false, true);
		makeWall(0, 4, 284, 4, wallB, wallT);
		makeWall(0, 240, 4, 236, wallB, wallT);
		makeWall(0, 244, 44, 4, wallB, wallT);
		makeWall(40, 44, 124, 4, wallB, wallT);
		makeWall(40, 240, 4, 196, wallB, wallT);
		makeWall(200, 80, 4, 76, wallB, wallT);
		makeWall(80, 84, 124, 4, wallB, wallT);
		makeWall(44, 124, 196, 4, wallB, wallT);
		makeWall(240, 200, 4, 160, wallB, wallT);
		makeWall(280, 200, 4, 196, wallB, wallT);
		makeWall(224, 204, 20, 4, wallB, wallT);
		makeWall(280, 204, 20, 4, wallB, wallT);
		makeWall(224, 272, 4, 68, wallB, wallT);
		makeWall(296, 272, 4, 68, wallB, wallT);
		makeWall(224, 276, 76, 4, wallB, wallT);
		map.addModels(wallB, wallT);
		// Each label has three stacked lines and is placed by its own offset.
		Model text = RoboConMap2022.makeText("シュト゛ウキ", "ココテ゛", "Zキー");
		text.moveP(new MutVector().set(0, 0, -490));
		map.addModels(text);
		Model text2 = RoboConMap2022.makeText("シ゛ト゛ウキ", "ココテ゛", "Zキー");
		text2.moveP(new MutVector().set(480, 0, -554));
		map.addModels(text2);
		return map;
	}

	/**
	 * The slab runs from y 24 to 26 before doubling and is marked non-opaque so the floor under it
	 * shows through.
	 */
	private static BoxShape makeRoof(float x, float z, float width, float depth, int color) {
		BoxShape roof = RoboConMap2022.makeBox(x, -z, 24, width, depth, 2, color);
		roof.setOpaque(false);
		return roof;
	}

	/**
	 * Line i is moved down by 3*i along Y, so the first argument is the top line.
	 */
	private static ModelGroup makeText(String... text) {
		ModelGroup lines = new ModelGroup(true, false);
		for (int i = 0; i < text.length; i++) {
			TextGroup t = new TextGroup(text[i], 3.0f);
			t.moveP(Vector.Y_AXIS, -3 * i);
			lines.addModels(t);
		}
		return lines;
	}

	/**
	 * The black base spans y -10..2 and the see-through upper part spans y 2..74, so together they
	 * form one column that is solid only at the bottom.
	 */
	private static void makeWall(float x, float z, float width, float depth, ModelGroup wallB, ModelGroup wallT) {
		BoxShape b = RoboConMap2022.makeBox(x, -z, -10, width, depth, 12, ColorEnum.BLACK.getRgba());
		BoxShape t = RoboConMap2022.makeBox(x, -z, 2, width, depth, 72, ColorEnum.BLACK.getTransparentRgba());
		t.setOpaque(false);
		wallB.addModels(b);
		wallT.addModels(t);
	}

	/**
	 * Floor tiles always span y -10..0, and z is negated here.
	 */
	private static BoxShape makeBox(float x, float z, float width, float depth, int color) {
		return RoboConMap2022.makeBox(x, -z, -10, width, depth, 10, color);
	}

	/**
	 * The first four corners form the top face at y+height and the last four form the bottom face
	 * at y, both in the same order around the footprint.
	 */
	private static BoxShape makeBox(float x, float z, float y, float width, float depth, float height, int color) {
		return RoboConMap2022.makeBox(new float[] {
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
	 * Scales the given array in place by two, so it needs at least 24 floats and must not be
	 * reused after the call.
	 */
	private static BoxShape makeBox(float[] vertex, int color) {
		//座標を2倍にするぞ
		for (int i = 0; i < 24; i++)
			vertex[i] *= 2;
		BoxShape box = new BoxShape(vertex, TextureEnum.WHITE.getAsInfo());
		box.setColor(color);
		return box;
	}
}
