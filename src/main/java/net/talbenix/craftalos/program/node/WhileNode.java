/*
 * Runs a loop body while a condition is nonzero. In the editor it lays the loop out as an opening
 * block, the body's block and a closing block linked to the opening one. Both the condition and
 * the body must be set before run, clone or convert, because those methods use them without null
 * checks.
 */
package net.talbenix.craftalos.program.node;

import net.talbenix.craftalos.compiler.MachineProgram.ProgramException;
import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.craftalos.system.program.block.BlockCloseBlock;
import net.talbenix.craftalos.system.program.block.WhileBlock;
import net.talbenix.ui.core.DisplayInfo;

public class WhileNode extends ProgramNode {
	
	private ProgramNode cond;
	private ProgramNode child;
	
	public WhileNode(ProgramNode parent, int srcAt) {
		super(parent, srcAt);
	}
	
	public void setCond(ProgramNode node) {
		this.cond = node;
	}
	
	public void setChild(ProgramNode node) {
		this.child = node;
	}

	@Override
	public Result run() throws ProgramException {
		// Any nonzero value counts as true, including negatives and NaN. The condition is re-run
		// before each pass.
		while (this.cond.run().getValue() != 0) {
			Result r = this.child.run();
			// A return inside the body stops the loop and passes its Result up so the enclosing
			// function can return it. A loop that finishes normally yields 0.
			if (r.isReturn()) {
				return r;
			}
		}
		return Result.getNormalResult(0);
	}

	@Override
	public ProgramNode clone(ProgramNode parent) {
		return (new WhileNode(parent, this.getSrcAt())).copy(this);
	}
	
	@Override
	protected WhileNode copy(ProgramNode original) {
		super.copy(original);
		WhileNode source = (WhileNode)original;
		this.cond = source.cond.clone(this);
		this.child = source.child.clone(this);
		return this;
	}

	@Override
	public ProgramBlock convert(DisplayInfo display, ProgramMode editer) {
		ProgramBlock whileBlock = new WhileBlock(display);
		ProgramBlock endWhileBlock = new BlockCloseBlock(display);
		whileBlock.setValue(0, this.cond.convert(display, editer));
		// The opening block is added before the body is converted, because the body's convert may
		// add its own blocks to the editor and those must come after it. The link pairs the
		// opening and closing blocks.
		editer.addBlock(whileBlock);
		ProgramBlock childBlock = this.child.convert(display, editer);
		if (childBlock != null) {
			editer.addBlock(childBlock);
		}
		editer.addBlock(endWhileBlock);
		editer.addLink(whileBlock, endWhileBlock);
		return null;
	}
	
}
