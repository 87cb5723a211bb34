/*
 * Runs a map script that drives a game map: the constructor builds the map model, adds built-in
 * functions to the script tree, then compiles the script from a file and runs its top-level
 * initializers and its init function. The built-ins read and change state held here (the start
 * pose, the restart flag, the player and script-made object tables, team numbers, bots and a text
 * buffer) and reach the world through the stored World. On each call to accept the host passes the
 * current player machines and an output sink. accept syncs the tables, runs the script's action
 * handler for acting players, steps the bots, advances script-made objects and then runs the
 * script body. Text printed before the first accept is queued and flushed once a sink arrives.
 */
package net.talbenix.craftalos.map;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.talbenix.craftalos.bot.AirBattleBot;
import net.talbenix.craftalos.bot.AirBot;
import net.talbenix.craftalos.bot.BattleRaceBot;
import net.talbenix.craftalos.bot.Bot;
import net.talbenix.craftalos.bot.JunkTankBot;
import net.talbenix.craftalos.bot.JunkTurretBot;
import net.talbenix.craftalos.bot.LongTurretBot;
import net.talbenix.craftalos.bot.RaceBot;
import net.talbenix.craftalos.bot.TankBot;
import net.talbenix.craftalos.compiler.CompileException;
import net.talbenix.craftalos.compiler.Includer;
import net.talbenix.craftalos.compiler.MachineCompiler;
import net.talbenix.craftalos.compiler.MachineProgram;
import net.talbenix.craftalos.compiler.ProgramCompiler;
import net.talbenix.craftalos.game.ColorEnum;
import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.phisics.FixedPhysicsObject;
import net.talbenix.craftalos.phisics.PhysicsObject;
import net.talbenix.craftalos.phisics.WorldObject;
import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.program.ProgramNode.Result;
import net.talbenix.craftalos.program.node.FunDecNode;
import net.talbenix.craftalos.program.node.NumNode;
import net.talbenix.craftalos.program.node.StdFunDecNode;
import net.talbenix.craftalos.program.node.StringNode;
import net.talbenix.craftalos.program.node.TopNode;
import net.talbenix.craftalos.program.node.VarDecNode;
import net.talbenix.craftalos.system.World;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.model.Shape;
import net.talbenix.glui.model.model.BoxShape;
import net.talbenix.glui.model.utils.Bound;
import net.talbenix.glui.system.utils.FileUtils;
import net.talbenix.ui.core.Component;

/**
 * Serves as both the map builder and its program: make returns the map built in the constructor,
 * and getProgram returns this object.
 */
public class ProgramableMap implements MapBuilder, MapProgram {

	private final World world;
	private final WorldObject map;
	/**
	 * Script tree: the built-ins are added to its top before the script source is compiled into
	 * it, and its init and action functions are later fetched from it by key.
	 */
	private final TopNode program = new TopNode();
	/**
	 * Start pose written by set_start_place; getFirstPlace and getFirstRotate hand out these same
	 * mutable vectors, so later script calls change what callers hold.
	 */
	private final MutVector startPlace = new MutVector();
	private final MutVector startRotate = new MutVector();
	/**
	 * Restart flag copied onto players, both by set_restartable and when a player first appears in
	 * accept.
	 */
	private boolean restartable = true;
	/**
	 * Player ids in arrival order; get_player_id indexes into this list, so index 0 is the
	 * earliest player still present.
	 */
	private final List<Integer> machineIds = new ArrayList<>();
	private final Map<Integer, Machine> machines = new HashMap<>();
	/**
	 * Machines created by the script through make and make_area, keyed by model id; bots, destroy
	 * and the physics built-ins look ids up only here.
	 */
	private final Map<Integer, Machine> objects = new HashMap<>();
	private final Map<Integer, Integer> teams = new HashMap<>();
	/**
	 * Bots keyed by script-object id; accept prunes this to ids still present in objects.
	 */
	private final Map<Integer, Bot> bots = new HashMap<>();
	/**
	 * Messages printed before accept supplies a sink are held here; accept replaces printer and
	 * flushes them in order.
	 */
	private final List<String> pending = new ArrayList<>();
	private Consumer<String> printer = pending::add;
	/**
	 * Shared line buffer: print_int, print_float, print_str and print_place append to it, and
	 * println sends it and empties it.
	 */
	private StringBuilder sb = new StringBuilder();

	public ProgramableMap(MapBuilder map, String programPath, World world) {
		this.world = world;
		this.map = map.make();
		// The map model's coordinates are confirmed and its bound set before the script's init can
		// run.
		this.map.getModel().callConfirmCoordinate();
		this.map.getModel().setBound();
		// Built-ins go into the tree first, so the compiled script shares the same top node with
		// them.
		initProgram();
		try {
			// Load and compile failures are only printed, so the object is still built, with the
			// start pose unchanged.
			String source = new Includer().include(FileUtils.loadFile(programPath));
			try {
				ProgramCompiler.compile(program, source);
				// Top-level initializers run before the function stored under init(0), which may
				// already call built-ins such as set_start_place.
				program.runInit();
				program.getFunction("init(0)", -1).run();
			} catch(CompileException e) {
				System.err.println(e.getDetailMessage(source));
			} catch(MachineProgram.ProgramException e) {
				System.err.println(e.getLocalizedMessage());
			}
		} catch(FileNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Registers the built-ins. Each StdFunDecNode takes a name, a lambda that reads arguments by
	 * parameter name from the call context, and the parameter names. Each returns a numeric
	 * Result, 0 when there is nothing to report.
	 */
	private void initProgram() {
		// PI is a script variable initialized from Math.PI through its decimal string.
		VarDecNode pi = new VarDecNode(program, -1, "PI");
		pi.setInit(new NumNode(pi, -1, String.valueOf(Math.PI)));
		program.addChildToTop(pi);
		program.addChildToTop(new StdFunDecNode(program, "set_start_place", context -> {
			startPlace.set(context.getVariable("x", -1).getValue(),
			               context.getVariable("y", -1).getValue(),
			               context.getVariable("z", -1).getValue());
			// The rotation is the Y axis resized by r, so set_start_place(0, 5, 0, 1.57) stores
			// place (0,5,0) and a Y-axis vector resized by 1.57.
			startRotate.set(Vector.Y_AXIS).resize(context.getVariable("r", -1).getValue());
			return Result.getNormalResult(0);
		}, "x", "y", "z", "r"));
		program.addChildToTop(new StdFunDecNode(program, "print_int", context -> {
			// The cast truncates toward zero, so 3.9 prints as 3 and -3.9 as -3.
			sb.append((int)context.getVariable("num", -1).getValue());
			return Result.getNormalResult(0);
		}, "num"));
		program.addChildToTop(new StdFunDecNode(program, "print_float", context -> {
			// Always two decimals in the default locale, so 1.5 prints as 1.50.
			sb.append(String.format("%.2f", context.getVariable("num", -1).getValue()));
			return Result.getNormalResult(0);
		}, "num"));
		program.addChildToTop(new StdFunDecNode(program, "print_str", context -> {
			// Strings reach the built-ins as numeric ids resolved by StringNode.get; the regex
			// matches two backslashes followed by n and turns each into a real newline.
			sb.append(StringNode.get((int)context.getVariable("str", -1).getValue()).replaceAll("\\\\\\\\n", "\n"));
			return Result.getNormalResult(0);
		}, "str"));
		program.addChildToTop(new StdFunDecNode(program, "println", context -> {
			// A negative id sends the buffered line to the map's printer, otherwise to the player
			// machine with that id; the buffer is emptied after sending.
			if(context.getVariable("id", -1).getValue() < 0)
				printer.accept(sb.toString());
			else
				machines.get((int)context.getVariable("id", -1).getValue()).print(sb.toString());
			sb.delete(0, sb.length());
			return Result.getNormalResult(0);
		}, "id"));
		program.addChildToTop(new StdFunDecNode(program, "print_place", context -> {
			// Appends the string form of the player's part center; only player ids are looked up
			// here, not script objects.
			sb.append(machines.get((int)context.getVariable("id", -1).getValue()).getMachinePart().getCenter());
			return Result.getNormalResult(0);
		}, "id"));
		program.addChildToTop(new StdFunDecNode(program, "set_restartable", context -> {
			restartable = context.getVariable("able", -1).getValue() != 0;
			// Players that join later pick up the flag in accept.
			machines.values().parallelStream().forEach(m -> m.setCanRestart(restartable));
			return Result.getNormalResult(0);
		}, "able"));
		// There are two finish overloads, told apart by argument count; both send a !close line
		// through the printer, e.g. finish("won") sends !close(won).
		program.addChildToTop(new StdFunDecNode(program, "finish", context -> {
			printer.accept("!close()");
			return Result.getNormalResult(0);
		}));
		program.addChildToTop(new StdFunDecNode(program, "finish", context -> {
			printer.accept(String.format("!close(%s)",
					StringNode.get((int)context.getVariable("state", -1).getValue())));
			return Result.getNormalResult(0);
		}, "state"));
		// A name ending in .bcm loads only that machine file, with no key program and no world
		// set. Any other name loads name.bcm plus name.bcp, compiles the latter as the machine's
		// key program and links it to the machine and world. Load or compile failures become
		// script runtime errors; the new model id is returned as the handle for later calls.
		program.addChildToTop(new StdFunDecNode(program, "make", context -> {
			try {
				String name = StringNode.get((int)context.getVariable("name", -1).getValue());
				Machine o;
				if(name.endsWith(".bcm")) {
					o = MachineCompiler.compile(FileUtils.loadFile(name));
				} else {
					o = MachineCompiler.compile(FileUtils.loadFile(name + ".bcm"));
					String source = FileUtils.loadFile(name + ".bcp");
					MachineProgram p = ProgramCompiler.compile(new Includer().include(source));
					p.setMachine(o);
					o.setKeyOperation(p);
					o.setWorld(world);
				}
				world.addMachine(o);
				objects.put(o.getModel().id, o);
				return Result.getNormalResult(o.getModel().id);
			} catch(FileNotFoundException | CompileException e) {
				throw new MachineProgram.ProgramException(e.getLocalizedMessage(), -1);
			}
		}, "name"));
		program.addChildToTop(new StdFunDecNode(program, "destroy", context -> {
			int id = (int)context.getVariable("id", -1).getValue();
			// Only script-made objects can be destroyed; player ids are not in this map.
			Machine o = objects.remove(id);
			world.removeObject(o.getMachinePart());
			return Result.getNormalResult(0);
		}, "id"));
		// enable_physics and disable_physics toggle both the machine's fixed flag and its
		// membership in world physics.
		program.addChildToTop(new StdFunDecNode(program, "enable_physics", context -> {
			Machine o = objects.get((int)context.getVariable("id", -1).getValue());
			o.setFixed(false);
			world.enablePhysics(o.getMachinePart());
			return Result.getNormalResult(0);
		}, "id"));
		program.addChildToTop(new StdFunDecNode(program, "disable_physics", context -> {
			Machine o = objects.get((int)context.getVariable("id", -1).getValue());
			o.setFixed(true);
			world.disablePhysics(o.getMachinePart());
			return Result.getNormalResult(0);
		}, "id"));
		program.addChildToTop(new StdFunDecNode(program, "fix_physics", context -> {
			Machine o = objects.get((int)context.getVariable("id", -1).getValue());
			// Parts are cleared, then the part is taken out of normal physics and re-added wrapped
			// in a FixedPhysicsObject.
			o.clearParts();
			world.disablePhysics(o.getMachinePart());
			world.enablePhysics(new FixedPhysicsObject(o.getMachinePart()));
			return Result.getNormalResult(0);
		}, "id"));
		program.addChildToTop(new StdFunDecNode(program, "move", context -> {
			// Works on players or script objects through getObjectById; after the jump, motion is
			// stopped and world coordinates and bounds are recomputed.
			Machine o = getObjectById((int)context.getVariable("id", -1).getValue());
			Vector p = new MutVector().set(context.getVariable("x", -1).getValue(),
			                               context.getVariable("y", -1).getValue(),
			                               context.getVariable("z", -1).getValue());
			Vector r = new MutVector().set(Vector.Y_AXIS).resize(context.getVariable("r", -1).getValue());
			o.getModel().moveToP(p);
			o.getModel().rotateToP(p, r, r.getSize());
			o.getMachinePart().stopMotion();
			world.initCoordinateAndBound();
			return Result.getNormalResult(0);
		}, "id", "x", "y", "z", "r"));
		program.addChildToTop(new StdFunDecNode(program, "set_velocity", context -> {
			Machine o = getObjectById((int)context.getVariable("id", -1).getValue());
			Vector v = new MutVector().set(context.getVariable("x", -1).getValue(),
			                               context.getVariable("y", -1).getValue(),
			                               context.getVariable("z", -1).getValue());
			o.getMachinePart().stopMotion();
			o.getMachinePart().setMoveBuf(v);
			world.initCoordinateAndBound();
			return Result.getNormalResult(0);
		}, "id", "x", "y", "z"));
		program.addChildToTop(new StdFunDecNode(program, "get_angle", context -> {
			Machine o = getObjectById((int)context.getVariable("id", -1).getValue());
			MutVector top = new MutVector();
			// Maps the model's local Y axis into global space and returns its dot product with the
			// global Y axis, a measure of how far the object's top points upward.
			o.getModel().LocalToGlobal(top, Vector.Y_AXIS);
			return Result.getNormalResult(Vector.Dot(top, Vector.Y_AXIS));
		}, "id"));
		// get_pos_x, get_pos_y and get_pos_z each return one coordinate of the model's
		// coordinate-system center.
		program.addChildToTop(new StdFunDecNode(program, "get_pos_x", context -> {
			Machine o = getObjectById((int)context.getVariable("id", -1).getValue());
			return Result.getNormalResult(o.getModel().getCoordinateSystem().getCenter().getX());
		}, "id"));
		program.addChildToTop(new StdFunDecNode(program, "get_pos_y", context -> {
			Machine o = getObjectById((int)context.getVariable("id", -1).getValue());
			return Result.getNormalResult(o.getModel().getCoordinateSystem().getCenter().getY());
		}, "id"));
		program.addChildToTop(new StdFunDecNode(program, "get_pos_z", context -> {
			Machine o = getObjectById((int)context.getVariable("id", -1).getValue());
			return Result.getNormalResult(o.getModel().getCoordinateSystem().getCenter().getZ());
		}, "id"));
		program.addChildToTop(new StdFunDecNode(program, "get_distance", context -> {
			Machine o = getObjectById((int)context.getVariable("id", -1).getValue());
			Vector v = new MutVector().set(context.getVariable("x", -1).getValue(),
			                               context.getVariable("y", -1).getValue(),
			                               context.getVariable("z", -1).getValue());
			// The squared distance is rooted, e.g. center (0,0,0) and point (3,4,0) give 25 and
			// then 5.
			return Result.getNormalResult(Math.sqrt(o.getModel().getCoordinateSystem().getCenter().getDistS(v)));
		}, "id", "x", "y", "z"));
		program.addChildToTop(new StdFunDecNode(program, "set_bot", context -> {
			int id = (int)context.getVariable("id", -1).getValue();
			// bot spec has the form "Name" or "Name(opt1,opt2,...)"
			String value = StringNode.get((int)context.getVariable("bot", -1).getValue());
			// Normalizes the spec: "AirBot" becomes "AirBot()". "TankBot(1.5,2)" yields name
			// TankBot and options [1.5, 2], while empty parentheses yield no options.
			if(!value.matches(".*\\(.*\\)")) value += "()";
			String name = value.replaceAll("(.*)\\(.*\\)", "$1");
			String option = value.replaceAll(".*\\((.*)\\)", "$1");
			String[] options = option.isEmpty() ? new String[0] : option.split(",");
			// Each bot is built from a script object's model and the map model, replacing any bot
			// already on that id. Only TankBot reads options; it accepts none or at least two, and
			// the first two are parsed as doubles.
			switch(name) {
			case "AirBattleBot":
				bots.put(id, new AirBattleBot(objects.get(id).getModel(), map.getModel()));
				break;
			case "AirBot":
				bots.put(id, new AirBot(objects.get(id).getModel(), map.getModel()));
				break;
			case "BattleRaceBot":
				bots.put(id, new BattleRaceBot(objects.get(id).getModel(), map.getModel()));
				break;
			case "JunkTankBot":
				bots.put(id, new JunkTankBot(objects.get(id).getModel(), map.getModel()));
				break;
			case "JunkTurretBot":
				bots.put(id, new JunkTurretBot(objects.get(id).getModel(), map.getModel()));
				break;
			case "LongTurretBot":
				bots.put(id, new LongTurretBot(objects.get(id).getModel(), map.getModel()));
				break;
			case "RaceBot":
				bots.put(id, new RaceBot(objects.get(id).getModel(), map.getModel()));
				break;
			case "TankBot":
				if(options.length == 0)
					bots.put(id, new TankBot(objects.get(id).getModel(), map.getModel()));
				else if(options.length < 2)
					throw new MachineProgram.ProgramException("[Runtime error] wrong bot options : " + value, -1);
				else
					bots.put(id, new TankBot(objects.get(id).getModel(), map.getModel(),
					                         Double.parseDouble(options[0]), Double.parseDouble(options[1])));
				break;
			default:
				throw new MachineProgram.ProgramException("[Runtime error] unknown bot name : " + value, -1);
			}
			return Result.getNormalResult(0);
		}, "id", "bot"));
		program.addChildToTop(new StdFunDecNode(program, "set_bot_parameter", context -> {
			int id = (int)context.getVariable("id", -1).getValue();
			String name = StringNode.get((int)context.getVariable("name", -1).getValue());
			// The parameter name is handed to the bot as is.
			bots.get(id).setParameter(name, context.getVariable("value", -1).getValue());
			return Result.getNormalResult(0);
		}, "id", "name", "value"));
		// Makes a see-through, colored box with physics disabled, stores it as a script object and
		// returns its id; the color string is parsed by Component.parseColor.
		program.addChildToTop(new StdFunDecNode(program, "make_area", context -> {
			Machine o = new Machine();
			Shape shape = new BoxShape((float)context.getVariable("w", -1).getValue(),
			                           (float)context.getVariable("h", -1).getValue(),
			                           (float)context.getVariable("d", -1).getValue(), TextureEnum.WHITE.getAsInfo());
			Vector p2 = new MutVector().set(context.getVariable("w", -1).getValue(),
			                                context.getVariable("h", -1).getValue(),
			                                context.getVariable("d", -1).getValue()).scale(0.5);
			// The box is shifted from (x,y,z) by half its size, e.g. x=2 with w=4 moves it to 4
			// along x.
			Vector p1 = new MutVector().set(context.getVariable("x", -1).getValue(),
			                                context.getVariable("y", -1).getValue(),
			                                context.getVariable("z", -1).getValue()).add(p2);
			shape.moveP(p1);
			shape.setColor(Component.parseColor(StringNode.get((int)context.getVariable("color", -1).getValue())));
			shape.setOpaque(false);
			((ModelGroup)o.getModel()).addModels(shape);
			o.getModel().callConfirmCoordinate();
			world.addObject(o.getMachinePart());
			world.disablePhysics(o.getMachinePart());
			objects.put(o.getModel().id, o);
			return Result.getNormalResult(o.getModel().id);
		}, "x", "y", "z", "w", "h", "d", "color"));
		// in_area needs the object's bound wholly inside the box, while cross_area needs only an
		// overlap; both return 1 or 0.
		program.addChildToTop(new StdFunDecNode(program, "in_area", context -> {
			Machine o = getObjectById((int)context.getVariable("id", -1).getValue());
			Bound b = getBound(context);
			return Result.getNormalResult(b.contain(o.getModel().getBound()) ? 1 : 0);
		}, "id", "x", "y", "z", "w", "h", "d"));
		program.addChildToTop(new StdFunDecNode(program, "cross_area", context -> {
			Machine o = getObjectById((int)context.getVariable("id", -1).getValue());
			Bound b = getBound(context);
			return Result.getNormalResult(b.crossing(o.getModel().getBound()) ? 1 : 0);
		}, "id", "x", "y", "z", "w", "h", "d"));
		program.addChildToTop(new StdFunDecNode(program, "get_player_num", context -> {
			// Counts the players currently tracked by accept.
			return Result.getNormalResult(machineIds.size());
		}));
		program.addChildToTop(new StdFunDecNode(program, "get_player_id", context -> {
			// num indexes the arrival-ordered list, and an index outside 0 to count-1 makes
			// List.get throw.
			return Result.getNormalResult(machineIds.get((int)context.getVariable("num", -1).getValue()));
		}, "num"));
		program.addChildToTop(new StdFunDecNode(program, "get_endurance", context -> {
			return Result.getNormalResult(getObjectById((int)context.getVariable("id", -1).getValue())
					.getRemainEndurance());
		}, "id"));
		program.addChildToTop(new StdFunDecNode(program, "set_endurance", context -> {
			getObjectById((int)context.getVariable("id", -1).getValue())
					.setEndurance(context.getVariable("endurance", -1).getValue());
			return Result.getNormalResult(0);
		}, "id", "endurance"));
		program.addChildToTop(new StdFunDecNode(program, "reset_endurance", context -> {
			getObjectById((int)context.getVariable("id", -1).getValue()).resetEndurance();
			return Result.getNormalResult(0);
		}, "id"));
		program.addChildToTop(new StdFunDecNode(program, "set_team", context -> {
			// Teams can be set for any id; accept drops entries whose id is neither a player nor a
			// script object.
			teams.put((int)context.getVariable("id", -1).getValue(), (int)context.getVariable("team", -1).getValue());
			return Result.getNormalResult(0);
		}, "id", "team"));
		program.addChildToTop(new StdFunDecNode(program, "get_team", context -> {
			// Unset ids report -1, the same value accept gives each new player.
			return Result.getNormalResult(teams.getOrDefault((int)context.getVariable("id", -1).getValue(), -1));
		}, "id"));
		program.addChildToTop(new StdFunDecNode(program, "set_color", context -> {
			getObjectById((int)context.getVariable("id", -1).getValue())
					.setTex(ColorEnum.values()[(int)context.getVariable("color", -1).getValue()]);
			return Result.getNormalResult(0);
		}, "id", "color"));
	}

	/**
	 * Gives the Bound both corners, (x,y,z) and (x+w,y+h,z+d), so x=1 with w=2 spans 1 to 3 on x.
	 */
	private static Bound getBound(ProgramNode context) throws MachineProgram.ProgramException {
		Bound b = new Bound();
		Vector p1 = new MutVector().set(context.getVariable("x", -1).getValue(),
				context.getVariable("y", -1).getValue(), context.getVariable("z", -1).getValue());
		Vector p2 = new MutVector().set(context.getVariable("w", -1).getValue(),
				context.getVariable("h", -1).getValue(), context.getVariable("d", -1).getValue()).add(p1);
		b.set(p1);
		b.set(p2);
		return b;
	}

	/**
	 * Players are checked before script objects, so an id present in both resolves to the player;
	 * unknown ids become a script runtime error.
	 */
	private Machine getObjectById(int id) throws MachineProgram.ProgramException {
		if(machines.containsKey(id))
			return machines.get(id);
		else if(objects.containsKey(id))
			return objects.get(id);
		else
			throw new MachineProgram.ProgramException("[Runtime error] object id " + id + " not found", -1);
	}

	@Override
	public void accept(List<Machine> list, Consumer<String> printer) {
		// Installs the sink and flushes text queued before any sink existed; later prints go
		// straight to it.
		this.printer = printer;
		pending.forEach(printer);
		pending.clear();
		// A player seen for the first time gets the current restart flag, team -1 and a slot at
		// the end of machineIds; known players are left as they are.
		list.stream().forEach(m -> {
			if(!machines.containsKey(m.getModel().id)) {
				m.setCanRestart(restartable);
				teams.put(m.getModel().id, -1);
				machineIds.add(m.getModel().id);
				machines.put(m.getModel().id, m);
			}
		});
		// Removing values through the map view drops players missing from the list. The id list
		// and team table are then pruned to match, and bots are kept only for script objects still
		// present.
		machines.values().retainAll(list);
		machineIds.retainAll(machines.keySet());
		teams.keySet().removeIf(id -> !machines.containsKey(id) && !objects.containsKey(id));
		bots.keySet().retainAll(objects.keySet());
		// For each player whose getAction is true, the action(1) function runs with the player id
		// as its first argument; a failure is printed and the loop goes on.
		machines.entrySet().stream()
				.filter(e -> e.getValue().getAction())
				.forEach(e -> {
					try {
						FunDecNode fun = program.getFunction("action(1)", -1);
						fun.setArgument(0, e.getKey());
						fun.run();
					} catch(MachineProgram.ProgramException ex) {
						ex.printStackTrace();
					}
				});
		// Each bot whose object has endurance left clears its enemies and then sorts every other
		// player or object with a team entry and endurance left: same team means friend, any other
		// means enemy. With no set_team calls, the bot and all players share team -1, so players
		// count as friends and unteamed script objects are skipped.
		bots.entrySet().stream()
				.forEach(e -> {
					Machine machine = objects.get(e.getKey());
					if(machine.getRemainEndurance() > 0) {
						Bot bot = e.getValue();
						bot.clearEnemy();
						Integer team = teams.getOrDefault(e.getKey(), -1);
						Stream.concat(machines.entrySet().stream(), objects.entrySet().stream())
								.filter(other -> !e.getKey().equals(other.getKey()))
								.filter(other -> teams.containsKey(other.getKey()))
								.filter(other -> other.getValue().getRemainEndurance() > 0)
								.forEach(other -> {
									if(team.equals(teams.get(other.getKey())))
										bot.addFriend(other.getValue().getModel());
									else
										bot.addEnemy(other.getValue().getModel());
								});
						// The bot's key state and camera are copied onto its object after the
						// update.
						bot.update();
						machine.setKeyState(bot.getKeyState());
						machine.setCameraAxis(bot.getCamera());
					}
				});
		// Script-made objects then advance one frame, in parallel.
		objects.values().parallelStream().forEach(o -> o.frame());
		// The script's top-level body runs only when at least one player is present.
		if(list.size() > 0)
			try {
				program.run();
			} catch(MachineProgram.ProgramException ex) {
				ex.printStackTrace();
			}
	}

	@Override
	public Vector getFirstPlace() {
		return startPlace;
	}

	@Override
	public Vector getFirstRotate() {
		return startRotate;
	}

	/**
	 * Returns the same map instance on each call, built once in the constructor.
	 */
	@Override
	public WorldObject make() {
		return map;
	}

	/**
	 * The map contributes no extra physics objects; script objects reach the world through the
	 * built-ins instead.
	 */
	@Override
	public PhysicsObject[] makeObjects() {
		return new PhysicsObject[0];
	}

	@Override
	public MapProgram getProgram() {
		return this;
	}

}
