/*
 * Evaluates a less-than-or-equal comparison of two numeric subexpressions, giving 1 or 0. It
 * converts back to an editor block with the operands in slots 0 and 1.
 */
package net.talbenix.craftalos.program.node;

import net.talbenix.craftalos.compiler.MachineProgram;
import net.talbenix.craftalos.program.BinaryNode;
import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.craftalos.system.program.block.LseBlock;
import net.talbenix.ui.core.DisplayInfo;

public class LseNode extends BinaryNode {

	public LseNode(ProgramNode parent, int srcAt) {
		super(parent, srcAt);
	}

	@Override
	public Result run() throws MachineProgram.ProgramException {
		// Left is evaluated before right. 3 <= 3 gives 1, 4 <= 3 gives 0, and a NaN operand gives
		// 0.
		return ProgramNode.Result.getNormalResult(runLeft().getValue() <= runRight().getValue() ? 1 : 0);
	}

	@Override
	public ProgramNode clone(ProgramNode parent) {
		return new LseNode(parent, getSrcAt()).copy(this);
	}
	
	@Override
	public ProgramBlock convert(DisplayInfo display, ProgramMode editer) {
		ProgramBlock rtn = new LseBlock(display);
		rtn.setValue(0, getLeft().convert(display, editer));
		rtn.setValue(1, getRight().convert(display, editer));
		return rtn;
	}
}
