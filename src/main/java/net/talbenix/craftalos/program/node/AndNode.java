/*
 * Program node for logical and, where nonzero operands count as true and the result is 1 or 0. It
 * converts into an editor and block with two operand slots.
 */
package net.talbenix.craftalos.program.node;

import net.talbenix.craftalos.compiler.MachineProgram;
import net.talbenix.craftalos.program.BinaryNode;
import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.craftalos.system.program.block.AndBlock;
import net.talbenix.ui.core.DisplayInfo;

/**
 * かつ演算子
 */
public class AndNode extends BinaryNode {

	public AndNode(ProgramNode parent, int srcAt) {
		super(parent, srcAt);
	}

	@Override
	public Result run() throws MachineProgram.ProgramException {
		// The && operator short-circuits, so when the left operand is 0 the result is 0 and the
		// right operand is never run.
		return Result.getNormalResult(
				runLeft().getValue() != 0.0 && runRight().getValue() != 0.0 ? 1 : 0);
	}

	@Override
	public ProgramNode clone(ProgramNode parent) {
		return new AndNode(parent, getSrcAt()).copy(this);
	}

	@Override
	public ProgramBlock convert(DisplayInfo display, ProgramMode editer) {
		ProgramBlock rtn = new AndBlock(display);
		rtn.setValue(0, getLeft().convert(display, editer));
		rtn.setValue(1, getRight().convert(display, editer));
		return rtn;
	}

}
