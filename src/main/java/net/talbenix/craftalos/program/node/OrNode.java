/*
 * Logical or of two subexpressions, giving 1 or 0. It converts back to a two-operand editor block.
 */
package net.talbenix.craftalos.program.node;

import net.talbenix.craftalos.compiler.MachineProgram;
import net.talbenix.craftalos.program.BinaryNode;
import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.craftalos.system.program.block.OrBlock;
import net.talbenix.ui.core.DisplayInfo;

public class OrNode extends BinaryNode {

	public OrNode(ProgramNode parent, int srcAt) {
		super(parent, srcAt);
	}
	
	@Override
	public Result run() throws MachineProgram.ProgramException {
		// && short-circuits, so right is evaluated only when left is 0. 0 or 3 runs both and gives
		// 1; 2 or anything gives 1 without running right.
		return ProgramNode.Result.getNormalResult(runLeft().getValue() == 0 && runRight().getValue() == 0 ? 0 : 1);
	}

	@Override
	public ProgramNode clone(ProgramNode parent) {
		return new OrNode(parent, getSrcAt()).copy(this);
	}
	
	@Override
	public ProgramBlock convert(DisplayInfo display, ProgramMode editer) {
		ProgramBlock rtn = new OrBlock(display);
		rtn.setValue(0, getLeft().convert(display, editer));
		rtn.setValue(1, getRight().convert(display, editer));
		return rtn;
	}
}
