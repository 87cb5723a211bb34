/*
 * Builds a map from an OBJ file with a flat start pose. make() loads the model, regroups it into a
 * grid and surrounds it with a translucent box the size of its bounds. It then fixes the group
 * inside a WorldObject.
 */
package net.talbenix.craftalos.map;

import java.io.FileNotFoundException;

import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.phisics.WorldObject;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.model.Shape;
import net.talbenix.glui.model.model.InsideBoxShape;
import net.talbenix.glui.model.utils.Bound;
import net.talbenix.glui.system.utils.GridModelGroup;
import net.talbenix.glui.system.utils.ObjParser;

public class ObjMap implements MapBuilder {

	private final String file;

	public ObjMap(String file) {
		this.file = file;
	}

	@Override
	public Vector getFirstPlace() {
		return Vector.ZERO;
	}

	@Override
	public WorldObject make() {
		// The WorldObject wraps m before anything is loaded, so a failed read still returns a
		// valid object with an empty model.
		ModelGroup m = new ModelGroup();
		WorldObject wo = new WorldObject(m);
		try {
			ModelGroup obj = new ObjParser(file, TextureEnum.WHITE.getAsInfo()).getModel();
			// GridModelGroup.make is given a cell size of 50.0, and the bounds are taken from this
			// regrouped model.
			obj = GridModelGroup.make(obj, 50.0);
			Bound bound = obj.getBound();
			// The box matches the model's X and Z extent, and its height is the Y extent plus
			// 1024. For example, a model spanning y 0 to 10 gets a height of 1034.
			Shape wall = new InsideBoxShape((float) (bound.getMaxX() - bound.getMinX()), (float) (bound.getMaxY() - bound.getMinY() + 1024.0), (float) (bound.getMaxZ() - bound.getMinZ()), TextureEnum.FRAME.getAsInfo());
			wall.setOpaque(false);
			wall.setColor(0xFFFFFF44);
			wall.moveP(bound.getCenter());
			m.addModels(obj, wall);
			m.fix();
		} catch (FileNotFoundException e) {
			System.err.println("Cannot read map file : \"" + file + "\"");
		}
		return wo;
	}

}
