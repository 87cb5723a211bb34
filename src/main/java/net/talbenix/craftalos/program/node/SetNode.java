/*
 * Assigns the value of the right-hand expression to the variable or array element named on the
 * left, and turns the assignment back into an editor block. run evaluates the right side, stores
 * the number through the left node's setValue, and passes the same Result up so the assignment can
 * also be used as a value. convert picks the plain-variable block or the array block by the left
 * node's type.
 */
package net.talbenix.craftalos.program.node;

import net.talbenix.craftalos.compiler.MachineProgram.ProgramException;
import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.program.BinaryNode;
import net.talbenix.craftalos.program.IdentNode;
import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.craftalos.system.program.block.ArySetBlock;
import net.talbenix.craftalos.system.program.block.VarSetBlock;
import net.talbenix.ui.core.DisplayInfo;

public class SetNode extends BinaryNode {

	public SetNode(ProgramNode parent, int srcAt) {
		super(parent, srcAt);
	}

	@Override
	public Result run() throws ProgramException {
		// The target kind is checked before the right side runs. If the left is neither a VarNode
		// nor an AryNode, nothing is evaluated and the assignment fails with a runtime error at
		// this node's source position.
		if (this.getLeft() instanceof VarNode) {
			Result result = this.runRight();
			((VarNode)this.getLeft()).setValue(result.getValue());
			return result;
		}
		if (this.getLeft() instanceof AryNode) {
			Result result = this.runRight();
			((AryNode)this.getLeft()).setValue(result.getValue());
			return result;
		}
		throw new ProgramException(StringManager.lang.runtimeErrorCannotAssign(), this.getSrcAt());
	}

	@Override
	public ProgramNode clone(ProgramNode parent) {
		return (new SetNode(parent, this.getSrcAt())).copy(this);
	}

	@Override
	public ProgramBlock convert(DisplayInfo display, ProgramMode editer) {
		if (this.getLeft() instanceof VarNode) {
			ProgramBlock rtn = new VarSetBlock(display);
			rtn.setValue(0, ((IdentNode)this.getLeft()).getIdent());
			rtn.setValue(1, this.getRight().convert(display, editer));
			return rtn;
		} else {
			ProgramBlock rtn = new ArySetBlock(display);
			rtn.setValue(0, ((IdentNode)this.getLeft()).getIdent());
			// Slot 1 holds the index expression taken from the array node's child, and slot 2
			// holds the assigned value.
			rtn.setValue(1, ((AryNode)this.getLeft()).getChild().convert(display, editer));
			rtn.setValue(2, this.getRight().convert(display, editer));
			return rtn;
		}
	}

}
