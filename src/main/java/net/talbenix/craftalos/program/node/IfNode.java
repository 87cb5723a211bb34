/*
 * Runs a conditional whose branches are statement subtrees. It converts into an opening block, the
 * branch blocks, an optional else block and a closing block, all linked together in the editor.
 */
package net.talbenix.craftalos.program.node;

import net.talbenix.craftalos.compiler.MachineProgram;
import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.craftalos.system.program.block.BlockCloseBlock;
import net.talbenix.craftalos.system.program.block.ElseBlock;
import net.talbenix.craftalos.system.program.block.IfBlock;
import net.talbenix.ui.core.DisplayInfo;

public class IfNode extends ProgramNode {
	
	private ProgramNode cond;
	private ProgramNode ifBlock;
	private ProgramNode elseBlock;
	public IfNode(ProgramNode parent, int srcAt) {
		super(parent, srcAt);
	}
	
	public void setCond(ProgramNode node) {
		cond = node;
	}
	
	public void setIf(ProgramNode node) {
		ifBlock = node;
	}
	
	public void setElse(ProgramNode node) {
		elseBlock = node;
	}

	@Override
	public Result run() throws MachineProgram.ProgramException {
		// Any nonzero condition, such as 0.5, picks the if branch. The branch's Result is returned
		// as is, so a return inside it still propagates.
		if(cond.run().getValue() != 0) {
			return ifBlock.run();
		}else if(elseBlock != null) {
			return elseBlock.run();
		}
		// A false condition with no else branch yields 0.
		return ProgramNode.Result.getNormalResult(0);
	}

	@Override
	public ProgramNode clone(ProgramNode parent) {
		return new IfNode(parent, getSrcAt()).copy(this);
	}
	
	@Override
	protected IfNode copy(ProgramNode original) {
		super.copy(original);
		IfNode node = (IfNode)original;
		// The condition and the if branch are cloned unconditionally; only the else branch may be
		// absent.
		cond = node.cond.clone(this);
		ifBlock = node.ifBlock.clone(this);
		if (node.elseBlock != null) {
			elseBlock = node.elseBlock.clone(this);
		}
		return this;
	}
	
	@Override
	public ProgramBlock convert(DisplayInfo display, ProgramMode editer) {
		ProgramBlock ifBlock = new IfBlock(display);
		ifBlock.setValue(0, cond.convert(display, editer));
		editer.addBlock(ifBlock);
		// The close block is created before the body is converted because the links below need it.
		// It is added last so that it follows every branch block.
		ProgramBlock endIfBlock = new BlockCloseBlock(display);
		ProgramBlock childBlockIf = this.ifBlock.convert(display, editer);
		if(childBlockIf != null) editer.addBlock(childBlockIf);
		if(this.elseBlock != null) {
			ProgramBlock elseBlock = new ElseBlock(display);
			editer.addBlock(elseBlock);
			ProgramBlock childBlockElse = this.elseBlock.convert(display, editer);
			if(childBlockElse != null) editer.addBlock(childBlockElse);
			editer.addLink(ifBlock, elseBlock, endIfBlock);
		}else {
			editer.addLink(ifBlock, endIfBlock);
		}
		editer.addBlock(endIfBlock);
		return null;
	}
}
