/*
 * Program node that divides its left operand by its right, evaluating left first. It converts into
 * an editor division block with the operands in slots 0 and 1.
 */
package net.talbenix.craftalos.program.node;

import net.talbenix.craftalos.compiler.MachineProgram;
import net.talbenix.craftalos.program.BinaryNode;
import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.craftalos.system.program.block.DivBlock;
import net.talbenix.ui.core.DisplayInfo;

/**
 * 割り算を行うノード
 */
public class DivNode extends BinaryNode {

	public DivNode(ProgramNode parent, int srcAt) {
		super(parent, srcAt);
	}

	@Override
	public Result run() throws MachineProgram.ProgramException {
		// Double division never throws: 1/0 gives infinity, and 0/0 gives NaN, which Result stores
		// as 0.
		return Result.getNormalResult(runLeft().getValue() / runRight().getValue());
	}

	@Override
	public ProgramNode clone(ProgramNode parent) {
		return new DivNode(parent, getSrcAt()).copy(this);
	}

	@Override
	public ProgramBlock convert(DisplayInfo display, ProgramMode editer) {
		ProgramBlock rtn = new DivBlock(display);
		rtn.setValue(0, getLeft().convert(display, editer));
		rtn.setValue(1, getRight().convert(display, editer));
		return rtn;
	}

}
