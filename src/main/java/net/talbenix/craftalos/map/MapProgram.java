/*
 * A map script called with the machine list and a sink for text messages, which by default does
 * not report itself full.
 */
package net.talbenix.craftalos.map;

import java.util.List;
import java.util.function.Consumer;

import net.talbenix.craftalos.game.Machine;

public interface MapProgram {

	void accept(List<Machine> machines, Consumer<String> printer);

	default boolean isFull() {
		return false;
	}

}
