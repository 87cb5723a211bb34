/*
 * Tokenizes machine source, lets MachineParser fill a new Machine with blocks and parts, then
 * finalizes its model's coordinates and bounds.
 */
package net.talbenix.craftalos.compiler;

import java.util.List;

import net.talbenix.craftalos.game.Machine;

public class MachineCompiler {
	public static Machine compile(String source) throws CompileException {
		List<Token> tokens = Tokenizer.tokenize(source);
		Machine machine = new Machine();
		MachineParser.parse(tokens, machine);
		machine.getModel().callConfirmCoordinate();
		machine.getModel().setBound();
		return machine;
	}
}
