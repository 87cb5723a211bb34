/*
 * Declares a named array of doubles whose length comes from a child expression. Running it
 * allocates a zero-filled array. AryNode reads and writes that array through the bounds-checked
 * getValue and setValue, and BlockNode registers the declaration by name.
 */
package net.talbenix.craftalos.program.node;

import net.talbenix.craftalos.compiler.MachineProgram;
import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.program.IdentNode;
import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.craftalos.system.program.block.AryDecBlock;
import net.talbenix.ui.core.DisplayInfo;

/**
 * 配列を宣言するノード
 */
public class AryDecNode extends IdentNode {

	private double[] array;
	private ProgramNode child;

	public AryDecNode(ProgramNode parent, int srcAt, String ident) {
		super(parent, srcAt, ident);
	}

	public void setChild(ProgramNode child) {
		this.child = child;
	}

	@Override
	public Result run() throws MachineProgram.ProgramException {
		// The int cast truncates the size toward zero, so 3.7 gives 3; a size of 0 is allowed and
		// gives an empty array.
		int size = (int) child.run().getValue();
		if (size < 0) {
			throw new MachineProgram.ProgramException(
					StringManager.lang.runtimeErrorArrayOutOfRange(size, getIdent(), 0),
					getSrcAt());
		}
		// Each run replaces the array, so rerunning the declaration resets all elements to 0.
		array = new double[size];
		return Result.getNormalResult(0.0);
	}

	/**
	 * Valid only after run has allocated the array; any index outside 0 to length-1 throws a
	 * ProgramException.
	 */
	public double getValue(int index, int srcAt) throws MachineProgram.ProgramException {
		if (index < 0 || array.length <= index) {
			throw new MachineProgram.ProgramException(
					StringManager.lang.runtimeErrorArrayOutOfRange(index, getIdent(), array.length),
					srcAt);
		}
		return array[index];
	}

	public void setValue(int index, double value, int srcAt) throws MachineProgram.ProgramException {
		if (index < 0 || array.length <= index) {
			throw new MachineProgram.ProgramException(
					StringManager.lang.runtimeErrorArrayOutOfRange(index, getIdent(), array.length),
					srcAt);
		}
		array[index] = value;
	}

	@Override
	public AryDecNode clone(ProgramNode parent) {
		return new AryDecNode(parent, getSrcAt(), getIdent()).copy(this);
	}

	@Override
	protected AryDecNode copy(ProgramNode original) {
		super.copy(original);
		// Clones the size expression under this node; the array itself is not copied and is built
		// when the clone runs.
		this.child = ((AryDecNode) original).child.clone(this);
		return this;
	}

	@Override
	public ProgramBlock convert(DisplayInfo display, ProgramMode editer) {
		ProgramBlock rtn = new AryDecBlock(display);
		rtn.setValue(0, getIdent());
		rtn.setValue(1, child.convert(display, editer));
		return rtn;
	}

}
