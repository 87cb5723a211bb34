/*
 * Evaluates an equality test between two numeric subexpressions, with a small tolerance, as 1 or
 * 0. It also turns the node back into an editor block whose two slots hold the converted operands.
 */
package net.talbenix.craftalos.program.node;

import net.talbenix.craftalos.compiler.MachineProgram;
import net.talbenix.craftalos.program.BinaryNode;
import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.craftalos.system.program.block.EqBlock;
import net.talbenix.ui.core.DisplayInfo;

public class EqNode extends BinaryNode {
	
	/**
	 * 10E-7 equals 1e-6; operands closer than this count as equal, so 0.30000000000000004 against
	 * 0.3 gives 1, while 2 against 2.5 gives 0.
	 */
	private static final double MAX_ERROR = 10E-7;

	public EqNode(ProgramNode parent, int srcAt) {
		super(parent, srcAt);
	}
	
	@Override
	public Result run() throws MachineProgram.ProgramException {
		return ProgramNode.Result.getNormalResult(abs(runLeft().getValue() - runRight().getValue()) < MAX_ERROR ? 1 : 0);
	}
	
	/**
	 * A NaN input fails d >= 0 and stays NaN, which never passes the < test in run, so NaN
	 * operands give 0.
	 */
	private static double abs(double d) {
		return d >= 0 ? d : -d;
	}

	@Override
	public ProgramNode clone(ProgramNode parent) {
		return new EqNode(parent, getSrcAt()).copy(this);
	}
	
	@Override
	public ProgramBlock convert(DisplayInfo display, ProgramMode editer) {
		ProgramBlock rtn = new EqBlock(display);
		rtn.setValue(0, getLeft().convert(display, editer));
		rtn.setValue(1, getRight().convert(display, editer));
		return rtn;
	}
}
