/*
 * Round-trips a machine description: it is compiled, written back with MachineWriter and compiled
 * again, and block count, part count and weight must match. Writing the recompiled machine must
 * then give identical text. parts rebuilds the list of parts that makeString takes.
 */
package net.talbenix.craftalos.system.edit;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.talbenix.craftalos.compiler.MachineCompiler;
import net.talbenix.craftalos.game.ConnectionBlock;
import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.Part;

class MachineWriterTest {
	/**
	 * Two parts: the root holds the core, a coloured block, the motor and the rifle, and the
	 * motor's braces hold a second part with one block.
	 */
	static final String MACHINE = "{\n"
			+ "CoreBlock(core,(1.00, 0.00, 0.00), (0.00, 1.00, 0.00), (0.00, 0.00, 1.00), (0.00, 0.00, 0.00))\n"
			+ "NormalBlock(14,\"#ff0000\",(1.00, 0.00, 0.00), (0.00, 1.00, 0.00), (0.00, 0.00, 1.00), (-2.00, 0.00, 2.00))\n"
			+ "MotorBlock(wheel,(0.00, 0.00, -1.00), (0.00, 1.00, 0.00), (1.00, 0.00, 0.00), (4.00, 0.00, 2.00)){\n"
			+ "NormalBlock(11,(1.00, 0.00, 0.00), (0.00, 1.00, 0.00), (0.00, 0.00, 1.00), (6.00, 0.00, 0.00))\n"
			+ "}\n"
			+ "RifleBlock(gun,4,(1.00, 0.00, 0.00), (0.00, 1.00, 0.00), (0.00, 0.00, 1.00), (0.00, 2.00, 0.00))\n"
			+ "}";

	/** The parts list as EditMode builds it: the root part, then each connection's child, depth first. */
	private static List<EditMode.Pair<ConnectionBlock, Part>> parts(Machine machine) {
		List<EditMode.Pair<ConnectionBlock, Part>> list = new ArrayList<>();
		// The root part has no connection, so it is paired with null.
		list.add(new EditMode.Pair<>(null, machine.getRootPart()));
		addChildren(machine.getRootPart(), list);
		return list;
	}

	private static void addChildren(Part part, List<EditMode.Pair<ConnectionBlock, Part>> list) {
		// Only ConnectionBlocks lead to child parts; each child's subtree is listed before the
		// next sibling, giving depth-first order.
		part.getAllBlocks().stream().filter(b -> b instanceof ConnectionBlock).map(b -> (ConnectionBlock) b)
				.forEach(c -> {
					list.add(new EditMode.Pair<>(c, c.getChild()));
					addChildren(c.getChild(), list);
				});
	}

	@Test
	void aWrittenMachineCompilesBackToTheSameBlocksAndParts() throws Exception {
		Machine machine = MachineCompiler.compile(MACHINE);
		String written = new MachineWriter(null).makeString(machine, parts(machine));
		Machine again = MachineCompiler.compile(written);
		assertEquals(machine.countBlock(), again.countBlock());
		assertEquals(2, again.countPart());
		assertEquals(machine.countWeight(), again.countWeight());
		// The colour string and the rifle's extra argument must survive writing, not just the
		// counts.
		assertTrue(written.contains("\"#ff0000\""), written);
		assertTrue(written.contains("RifleBlock(gun,4,"), written);
		// written once more, it is the same text
		assertEquals(written, new MachineWriter(null).makeString(again, parts(again)));
	}
}
