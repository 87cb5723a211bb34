/*
 * Evaluates an inequality test with the same 1e-6 tolerance as equality, giving 1 when the
 * operands differ by at least that much and 0 otherwise. It converts back to a two-slot editor
 * block.
 */
package net.talbenix.craftalos.program.node;

import net.talbenix.craftalos.compiler.MachineProgram;
import net.talbenix.craftalos.program.BinaryNode;
import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.craftalos.system.program.block.NeqBlock;
import net.talbenix.ui.core.DisplayInfo;

public class NeqNode extends BinaryNode {
	
	private static final double MAX_ERROR = 10E-7;

	public NeqNode(ProgramNode parent, int srcAt) {
		super(parent, srcAt);
	}
	
	@Override
	public Result run() throws MachineProgram.ProgramException {
		// 2 and 2.5 differ by 0.5 and give 1. A NaN operand makes the >= test false, so, as in
		// EqNode, it gives 0.
		return ProgramNode.Result.getNormalResult(abs(runLeft().getValue() - runRight().getValue()) >= MAX_ERROR ? 1 : 0);
	}
	
	private static double abs(double d) {
		return d >= 0 ? d : -d;
	}

	@Override
	public ProgramNode clone(ProgramNode parent) {
		return new NeqNode(parent, getSrcAt()).copy(this);
	}
	
	@Override
	public ProgramBlock convert(DisplayInfo display, ProgramMode editer) {
		ProgramBlock rtn = new NeqBlock(display);
		rtn.setValue(0, getLeft().convert(display, editer));
		rtn.setValue(1, getRight().convert(display, editer));
		return rtn;
	}
}
