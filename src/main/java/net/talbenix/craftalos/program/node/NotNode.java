/*
 * Logical negation of one subexpression: a zero value becomes 1 and any other value becomes 0.
 * Conversion nests the child's block in slot 0.
 */
package net.talbenix.craftalos.program.node;

import net.talbenix.craftalos.compiler.MachineProgram;
import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.craftalos.system.program.block.NotBlock;
import net.talbenix.ui.core.DisplayInfo;

public class NotNode extends ProgramNode {
	
	private ProgramNode child;

	public NotNode(ProgramNode parent, int srcAt) {
		super(parent, srcAt);
	}
	
	public void setChild(ProgramNode child) {
		this.child = child;
	}
	
	@Override
	public Result run() throws MachineProgram.ProgramException {
		// Any nonzero value counts as true, so -2 and 0.5 both give 0. NaN is not equal to 0, so
		// it also gives 0.
		return ProgramNode.Result.getNormalResult(child.run().getValue() != 0 ? 0 : 1);
	}

	@Override
	public ProgramNode clone(ProgramNode parent) {
		return new NotNode(parent, getSrcAt()).copy(this);
	}
	
	@Override
	protected NotNode copy(ProgramNode original) {
		super.copy(original);
		// The original must have its child set, and the child is cloned with this copy as its
		// parent.
		child = ((NotNode)original).child.clone(this);
		return this;
	}
	
	@Override
	public ProgramBlock convert(DisplayInfo display, ProgramMode editer) {
		ProgramBlock rtn = new NotBlock(display);
		rtn.setValue(0, child.convert(display, editer));
		return rtn;
	}
}
