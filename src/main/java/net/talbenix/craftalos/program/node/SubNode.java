/*
 * Subtracts the right operand's value from the left operand's value, and maps the expression to a
 * subtraction editor block with the operands in slots 0 and 1.
 */
package net.talbenix.craftalos.program.node;

import net.talbenix.craftalos.compiler.MachineProgram.ProgramException;
import net.talbenix.craftalos.program.BinaryNode;
import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.craftalos.system.program.block.SubBlock;
import net.talbenix.ui.core.DisplayInfo;

public class SubNode extends BinaryNode {

	public SubNode(ProgramNode parent, int srcAt) {
		super(parent, srcAt);
	}

	@Override
	public Result run() throws ProgramException {
		// The left side runs before the right, so side effects in the operands happen in that
		// order. For example, 7 - 2 yields a normal result of 5. Any return flag on an operand's
		// result is dropped.
		return Result.getNormalResult(this.runLeft().getValue() - this.runRight().getValue());
	}

	@Override
	public ProgramNode clone(ProgramNode parent) {
		return (new SubNode(parent, this.getSrcAt())).copy(this);
	}

	@Override
	public ProgramBlock convert(DisplayInfo display, ProgramMode editer) {
		ProgramBlock rtn = new SubBlock(display);
		rtn.setValue(0, this.getLeft().convert(display, editer));
		rtn.setValue(1, this.getRight().convert(display, editer));
		return rtn;
	}

}
