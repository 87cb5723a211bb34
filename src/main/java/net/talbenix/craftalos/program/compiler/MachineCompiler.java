/*
 * Builds a Machine from source by tokenizing it and parsing its parts into the Machine. It then
 * runs the model's coordinate confirmation and bound setup, in that order.
 */
package net.talbenix.craftalos.program.compiler;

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
