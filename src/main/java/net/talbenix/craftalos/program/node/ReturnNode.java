/*
 * Evaluates its expression and wraps the value as a return result. IfNode passes that result
 * through unchanged, and FunNode turns it back into a normal result at the call. The node converts
 * to a return block holding the expression's block.
 */
package net.talbenix.craftalos.program.node;

import net.talbenix.craftalos.compiler.MachineProgram;
import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.craftalos.system.program.block.FunReturnBlock;
import net.talbenix.ui.core.DisplayInfo;

public class ReturnNode extends ProgramNode {
	
	private ProgramNode child;

	public ReturnNode(ProgramNode parent, int srcAt) {
		super(parent, srcAt);
	}
	
	public void setChild(ProgramNode child) {
		this.child = child;
	}

	@Override
	public Result run() throws MachineProgram.ProgramException {
		// Only the value is kept; whatever kind of result the child produced is replaced by the
		// return kind.
		return ProgramNode.Result.getReturnResult(child.run().getValue());
	}

	@Override
	public ProgramNode clone(ProgramNode parent) {
		return new ReturnNode(parent, getSrcAt()).copy(this);
	}
	
	@Override
	protected ReturnNode copy(ProgramNode original) {
		super.copy(original);
		child = ((ReturnNode)original).child.clone(this);
		return this;
	}
	
	@Override
	public ProgramBlock convert(DisplayInfo display, ProgramMode editer) {
		ProgramBlock rtn = new FunReturnBlock(display);
		rtn.setValue(0, child.convert(display, editer));
		return rtn;
	}
}
