/*
 * Reads or writes one element of a named array. The index expression is run and cast to int at
 * each access. The AryDecNode is found by climbing the parent scopes, and errors report this
 * node's source position.
 */
package net.talbenix.craftalos.program.node;

import net.talbenix.craftalos.compiler.MachineProgram;
import net.talbenix.craftalos.program.IdentNode;
import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.craftalos.system.program.block.AryBlock;
import net.talbenix.ui.core.DisplayInfo;

/**
 * 配列の要素を用いた計算を行うノード
 */
public class AryNode extends IdentNode {

	private ProgramNode child;

	public AryNode(ProgramNode parent, int srcAt, String ident) {
		super(parent, srcAt, ident);
	}

	public void setChild(ProgramNode child) {
		this.child = child;
	}

	public ProgramNode getChild() {
		return child;
	}

	@Override
	public Result run() throws MachineProgram.ProgramException {
		// The declaration is looked up before the index expression runs, so a missing array is
		// reported first.
		return Result.getNormalResult(getArrayDec().getValue(getIndex(), getSrcAt()));
	}

	private AryDecNode getArrayDec() throws MachineProgram.ProgramException {
		return getArray(getIdent(), getSrcAt());
	}

	public void setValue(double value) throws MachineProgram.ProgramException {
		getArrayDec().setValue(getIndex(), value, getSrcAt());
	}

	public int getIndex() throws MachineProgram.ProgramException {
		// Truncates toward zero, so an index of 2.9 becomes 2 and -0.5 becomes 0.
		return (int) child.run().getValue();
	}

	@Override
	public AryNode clone(ProgramNode parent) {
		return new AryNode(parent, getSrcAt(), getIdent()).copy(this);
	}

	@Override
	protected AryNode copy(ProgramNode original) {
		super.copy(original);
		// The index expression is cloned with this node as parent, so its lookups run in the new
		// tree.
		this.child = ((AryNode) original).child.clone(this);
		return this;
	}

	@Override
	public ProgramBlock convert(DisplayInfo display, ProgramMode editer) {
		ProgramBlock rtn = new AryBlock(display);
		rtn.setValue(0, getIdent());
		rtn.setValue(1, child.convert(display, editer));
		return rtn;
	}

}
