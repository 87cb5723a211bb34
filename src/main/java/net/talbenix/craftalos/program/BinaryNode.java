/*
 * Base for program tree nodes with two operands, which subclasses evaluate through runLeft and
 * runRight.
 */
package net.talbenix.craftalos.program;

import net.talbenix.craftalos.compiler.MachineProgram;

/**
 * 左右に子を持つノード
 */
public abstract class BinaryNode extends ProgramNode {

	private ProgramNode left, right;

	protected BinaryNode(ProgramNode parent, int srcAt) {
		super(parent, srcAt);
	}

	public void setChildren(ProgramNode left, ProgramNode right) {
		// Null children are reported but still stored; runLeft or runRight would then throw
		// NullPointerException.
		if (left == null || right == null) {
			System.err.println("BinaryNode child is null");
		}
		this.left = left;
		this.right = right;
	}

	public ProgramNode getLeft() {
		return left;
	}

	public ProgramNode getRight() {
		return right;
	}

	protected Result runLeft() throws MachineProgram.ProgramException {
		return left.run();
	}

	protected Result runRight() throws MachineProgram.ProgramException {
		return right.run();
	}

	@Override
	protected final BinaryNode copy(ProgramNode original) {
		super.copy(original);
		BinaryNode n = (BinaryNode) original;
		// Children are deep-cloned with this node as their parent, so name lookups climb the new
		// tree.
		setChildren(n.left.clone(this), n.right.clone(this));
		return this;
	}

}
