/*
 * Program node that adds its two operands, evaluating left before right. It converts into an
 * editor add block whose slots 0 and 1 hold the converted operands.
 */
package net.talbenix.craftalos.program.node;

import net.talbenix.craftalos.compiler.MachineProgram;
import net.talbenix.craftalos.program.BinaryNode;
import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.craftalos.system.program.block.AddBlock;
import net.talbenix.ui.core.DisplayInfo;

/**
 * 足し算を行うノード
 */
public class AddNode extends BinaryNode {

	public AddNode(ProgramNode parent, int srcAt) {
		super(parent, srcAt);
	}

	@Override
	public Result run() throws MachineProgram.ProgramException {
		// Uses double addition: an infinite sum stays infinite, while NaN, for example from
		// infinity plus negative infinity, becomes 0 in Result.
		return Result.getNormalResult(runLeft().getValue() + runRight().getValue());
	}

	@Override
	public ProgramNode clone(ProgramNode parent) {
		return new AddNode(parent, getSrcAt()).copy(this);
	}

	@Override
	public ProgramBlock convert(DisplayInfo display, ProgramMode editer) {
		ProgramBlock rtn = new AddBlock(display);
		rtn.setValue(0, getLeft().convert(display, editer));
		rtn.setValue(1, getRight().convert(display, editer));
		return rtn;
	}

}
