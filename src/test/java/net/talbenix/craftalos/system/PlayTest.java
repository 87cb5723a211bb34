/*
 * Runs a World in-process and checks what its map program and a player's compiled machine print,
 * how energy is spent and refilled, and how a program built from the standard includes reacts to a
 * key. car compiles the sample machine and wires a program to it both ways: the program prints
 * through the machine and drives it, and the machine passes key input to the program. Map programs
 * are written as temporary files and deleted in finally blocks.
 */
package net.talbenix.craftalos.system;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import net.talbenix.craftalos.compiler.Includer;
import net.talbenix.craftalos.compiler.MachineCompiler;
import net.talbenix.craftalos.compiler.MachineProgram;
import net.talbenix.craftalos.compiler.ProgramCompiler;
import net.talbenix.craftalos.game.Machine;
import net.talbenix.glui.system.OperationEvent.KeyCode;
import net.talbenix.glui.system.OperationEvent.KeyState;
import net.talbenix.glui.system.utils.FileUtils;

/** A room's world as GameServerClient builds it: a map with its program, and a player's machine. */
class PlayTest {
	private static Machine car(String program) throws Exception {
		Machine m = MachineCompiler.compile(FileUtils.loadFile("res/sample/car.bcm"));
		// The program text goes through Includer first, so any #include lines are expanded before
		// compiling.
		MachineProgram p = ProgramCompiler.compile(new Includer().include(program));
		// Program output is routed through the machine's print.
		p.setPrinter(m::print);
		p.setMachine(m);
		m.setKeyOperation(p);
		return m;
	}

	@Test
	void aMapProgramFinishesTheRoomOnceAPlayerIsIn() throws Exception {
		// Written under the app directory at the relative path that the world string below names.
		Path file = Path.of(FileUtils.APP_DIR, "res/map/play_test.bcp");
		Files.writeString(file, "float init(){ set_start_place(0, 0, 0, 0); }\n"
				+ "float main(){ if(get_player_num() > 0){ print_str(\"#mission go\"); println(-1); finish(\"clear\"); } }\n"
				+ "float action(float id){}\n");
		try {
			List<String> printed = new CopyOnWriteArrayList<>();
			// The map argument joins an OBJ model and its program with a colon.
			World world = new World(printed::add, "res/map/test_map.obj:res/map/play_test.bcp", true);
			world.frame();
			// main prints only once get_player_num() is above zero, so a frame with no player
			// prints nothing.
			assertTrue(printed.isEmpty(), "nothing happens before a player joins");
			world.addPlayerMachine(car(FileUtils.loadFile("res/sample/car.bcp")));
			world.frame();
			// Lines starting with !destruct are dropped, leaving only the map program's print and
			// the close that finish("clear") produces.
			printed.removeIf(s -> s.startsWith("!destruct"));
			assertEquals(List.of("#mission go", "!close(clear)"), printed);
		} finally {
			Files.delete(file);
		}
	}

	@Test
	void aMapProgramMayPrintWhileItStarts() throws Exception {
		Path file = Path.of(FileUtils.APP_DIR, "res/map/play_test_init.bcp");
		Files.writeString(file, "float init(){ print_str(\"#hello\"); println(-1); }\nfloat main(){}\nfloat action(float id){}\n");
		try {
			List<String> printed = new CopyOnWriteArrayList<>();
			World world = new World(printed::add, "res/map/test_map.obj:res/map/play_test_init.bcp", true);
			world.frame();
			// The print made in init shows up after the first frame.
			assertEquals(List.of("#hello"), printed);
		} finally {
			Files.delete(file);
		}
	}

	@Test
	void energyIsSpentRefusedAndRefilled() throws Exception {
		World world = new World(s -> {}, "SimpleTestMap", true);
		Machine machine = car("float main(){}");
		world.addPlayerMachine(machine);
		// Energy is expected to be 100 as soon as the machine joins the world.
		assertEquals(100, machine.getState().getEnergy(), 1e-9, "a restart fills the energy");
		assertTrue(machine.useEnergy(30));
		assertEquals(70, machine.getState().getEnergy(), 1e-9);
		// 80 exceeds the 70 left, so useEnergy returns false, and the next check shows it took
		// nothing.
		assertFalse(machine.useEnergy(80));
		assertEquals(70, machine.getState().getEnergy(), 1e-9, "a refused use spends nothing");
		world.frame();
		double refilled = machine.getState().getEnergy();
		// Starting from 70, one frame adds at most 1.66, so the value must lie in (70, 71.66]; the
		// 1e-9 absorbs floating-point error.
		assertTrue(70 < refilled && refilled <= 71.66 + 1e-9, "each frame refills up to 1.66: " + refilled);
	}

	@Test
	void theProgramBlocksCallsRunInTheNewProgramTemplate() throws Exception {
		World world = new World(s -> {}, "SimpleTestMap", true);
		// What the Output and Input blocks write, under the includes that ProgramMode gives a new program.
		Machine machine = car("#include \"res/stdlib/io.bcp\"\n#include \"res/stdlib/math.bcp\"\n#include \"res/stdlib/pid.bcp\"\n"
				+ "float main(){ set(gun, key(_KEY_W)); if(keyDown(_KEY_W)){ _print(get(gun), 0, 0); } if(get(gun) < 1){ _print(0, 0, 0); } }");
		List<String> printed = new CopyOnWriteArrayList<>();
		machine.setPrinter(printed::add);
		world.addPlayerMachine(machine);
		// Three frames with no key down must print nothing, so neither a runtime error nor either
		// _print call occurs.
		for (int i = 0; i < 3; ++i) world.frame();
		assertEquals(List.of(), printed, "no runtime error, and the rifle stays loaded while W is up");
		KeyState w = new KeyState();
		w.setKey(KeyCode.KEY_W, true);
		machine.setKeyState(w);
		world.frame();
		world.frame();
		// Two frames after W goes down: the first prints get(gun) as 1.00, the second prints zeros
		// once get(gun) is below 1.
		assertEquals(List.of("1.00, 0.00, 0.00", "0.00, 0.00, 0.00"), printed, "W goes down on a loaded rifle, then it fires");
	}

	@Test
	void commentsBackToBackCompile() {
		// Two block comments with no space between them, then a line comment, must still compile.
		assertDoesNotThrow(() -> car("/* a *//* b */// c\nfloat main(){}"));
	}
}
