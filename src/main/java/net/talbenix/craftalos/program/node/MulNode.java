/*
 * Multiplies the values of two subexpressions and returns the raw product, not a 0 or 1 flag. It
 * converts back to an editor block that holds both operand blocks.
 */
package net.talbenix.craftalos.program.node;

import net.talbenix.craftalos.compiler.MachineProgram;
import net.talbenix.craftalos.program.BinaryNode;
import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.craftalos.system.program.block.MulBlock;
import net.talbenix.ui.core.DisplayInfo;

public class MulNode extends BinaryNode {

	public MulNode(ProgramNode parent, int srcAt) {
		super(parent, srcAt);
	}

	@Override
	public Result run() throws MachineProgram.ProgramException {
		// Left runs before right. 2.5 and 4 give 10, and an overflowing product becomes infinity
		// under double arithmetic.
		return ProgramNode.Result.getNormalResult(runLeft().getValue() * runRight().getValue());
	}

	@Override
	public ProgramNode clone(ProgramNode parent) {
		return new MulNode(parent, getSrcAt()).copy(this);
	}
	
	@Override
	public ProgramBlock convert(DisplayInfo display, ProgramMode editer) {
		ProgramBlock rtn = new MulBlock(display);
		rtn.setValue(0, getLeft().convert(display, editer));
		rtn.setValue(1, getRight().convert(display, editer));
		return rtn;
	}
}
