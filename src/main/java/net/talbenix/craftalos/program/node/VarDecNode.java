/*
 * Declares a variable and also stores its current value, so other nodes read and write the
 * variable through this declaration. run evaluates the optional initializer, or uses 0 when there
 * is none, and so resets the value. setValue changes the value without touching the initializer.
 * convert picks the editor block with or without an initial expression.
 */
package net.talbenix.craftalos.program.node;

import net.talbenix.craftalos.compiler.MachineProgram.ProgramException;
import net.talbenix.craftalos.program.IdentNode;
import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.craftalos.system.program.block.VarDecBlock;
import net.talbenix.craftalos.system.program.block.VarDecSetBlock;
import net.talbenix.ui.core.DisplayInfo;

public class VarDecNode extends IdentNode {
	
	private ProgramNode init;
	private double value;

	public VarDecNode(ProgramNode parent, int srcAt, String ident) {
		super(parent, srcAt, ident);
	}
	
	public void setInit(ProgramNode init) {
		this.init = init;
	}
	
	public double getValue() {
		return this.value;
	}
	
	public void setValue(double value) {
		this.value = value;
	}

	@Override
	public Result run() throws ProgramException {
		if (this.init != null) {
			// The initializer is evaluated on every run, so re-running the declaration resets the
			// variable. For example, with the initializer 3 + 4 the value becomes 7.
			this.value = this.init.run().getValue();
		} else {
			this.value = 0;
		}
		return Result.getNormalResult(this.value);
	}

	@Override
	public VarDecNode clone(ProgramNode parent) {
		return (new VarDecNode(parent, this.getSrcAt(), this.getIdent())).copy(this);
	}
	
	@Override
	protected VarDecNode copy(ProgramNode original) {
		super.copy(original);
		VarDecNode source = (VarDecNode)original;
		if (source.init != null) {
			this.init = source.init.clone(this);
		}
		// The current value is copied along with the initializer, so a clone starts from the
		// source's value until it is run.
		this.value = source.value;
		return this;
	}

	@Override
	public ProgramBlock convert(DisplayInfo display, ProgramMode editer) {
		if (this.init == null) {
			ProgramBlock rtn = new VarDecBlock(display);
			rtn.setValue(0, this.getIdent());
			return rtn;
		} else {
			ProgramBlock rtn = new VarDecSetBlock(display);
			rtn.setValue(0, this.getIdent());
			rtn.setValue(1, this.init.convert(display, editer));
			return rtn;
		}
	}

}
