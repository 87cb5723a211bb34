/*
 * Reads or writes a named variable by looking up its declaration each time through getVariable,
 * using the node's name and source position, so an unknown name fails at the point of use. The
 * value lives in the VarDecNode, not here; SetNode calls setValue for assignments.
 */
package net.talbenix.craftalos.program.node;

import net.talbenix.craftalos.compiler.MachineProgram.ProgramException;
import net.talbenix.craftalos.program.IdentNode;
import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.craftalos.system.program.block.VarBlock;
import net.talbenix.ui.core.DisplayInfo;

public class VarNode extends IdentNode {

	public VarNode(ProgramNode parent, int srcAt, String ident) {
		super(parent, srcAt, ident);
	}

	@Override
	public Result run() throws ProgramException {
		// Returns the declaration's stored value as a normal result, for example 7 after a
		// declaration initialized with 3 + 4.
		return Result.getNormalResult(this.getVarDec().getValue());
	}
	
	private VarDecNode getVarDec() throws ProgramException {
		return this.getVariable(this.getIdent(), this.getSrcAt());
	}
	
	public void setValue(double value) throws ProgramException {
		this.getVarDec().setValue(value);
	}

	@Override
	public ProgramNode clone(ProgramNode parent) {
		return (new VarNode(parent, this.getSrcAt(), this.getIdent())).copy(this);
	}

	@Override
	public ProgramBlock convert(DisplayInfo display, ProgramMode editer) {
		ProgramBlock rtn = new VarBlock(display);
		rtn.setValue(0, this.getIdent());
		return rtn;
	}

}
