/*
 * Turns a map name into a MapBuilder. Known names map to fixed classes, some wrapped in
 * ProgramableMap with a bundled program file. Any other name is treated as an OBJ path, with an
 * optional program path after a colon.
 */
package net.talbenix.craftalos.map;

import net.talbenix.craftalos.map.map.AdventureMap1;
import net.talbenix.craftalos.map.map.MiniRoboConMap;
import net.talbenix.craftalos.map.map.RaceMap;
import net.talbenix.craftalos.map.map.RoboConMap2022;
import net.talbenix.craftalos.map.map.RoboConMapA2;
import net.talbenix.craftalos.map.map.TutorialMap;
import net.talbenix.craftalos.system.World;

public class MapBuilderFactory {

	public static MapBuilder create(String name, World world) {
		switch (name) {
		case "SimpleTestMap":
			return new ObjMap("res/map/test_map.obj");
		case "RaceMap":
			return new RaceMap();
		case "RoboConMap2022":
			return new ProgramableMap(new RoboConMap2022(), "res/map/robocon_map2022.bcp", world);
		case "RoboConMap0":
			return new RoboConMapA2();
		case "TestMap1":
			return new AdventureMap1();
		case "MiniRoboConMap":
			return new MiniRoboConMap();
		case "TutorialMap":
			return new ProgramableMap(new TutorialMap(), "res/map/tutorial_map.bcp", world);
		}
		// "a.obj:b.bcp" gives a program map of a.obj. "a:b:c" has three parts, and "a:" has only
		// one because split drops the trailing empty string, so both fall through to ObjMap using
		// the whole name as the path.
		String[] names = name.split(":");
		if (names.length == 2) {
			return new ProgramableMap(new ObjMap(names[0]), names[1], world);
		}
		return new ObjMap(name);
	}

}
