/*
 * Declares a built-in function whose body is a Java StdFunction callback instead of parsed nodes.
 * The constructor adds one argument declaration per parameter name, with source position -1
 * because there is no source text. run hands the node itself to the callback, which can reach
 * those arguments through it.
 */
package net.talbenix.craftalos.program.node;

import net.talbenix.craftalos.compiler.MachineProgram.ProgramException;
import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.ui.core.DisplayInfo;

public class StdFunDecNode extends FunDecNode {
	
	private final StdFunction function;
	
	public StdFunDecNode(ProgramNode parent, String ident, StdFunction function, String... args) {
		super(parent, -1, ident);
		this.function = function;
		for (String arg : args) {
			this.addArgument(new VarDecNode(this, -1, arg));
		}
	}

	@Override
	public Result run() throws ProgramException {
		Result r = this.function.run(this);
		// A NaN result is reported on standard error but is still returned unchanged.
		if (Double.isNaN(r.getValue())) {
			System.err.println("nan");
		}
		return r;
	}

	@Override
	public StdFunDecNode clone(ProgramNode parent) {
		return (StdFunDecNode)(new StdFunDecNode(parent, this.getIdent(), this.function)).copy(this);
	}

	@Override
	public ProgramBlock convert(DisplayInfo display, ProgramMode editer) {
		// Built-in functions have no editor block; TopNode.convert filters out this null.
		return null;
	}
	
	public static interface StdFunction {
		public abstract Result run(ProgramNode self) throws ProgramException;
	}
	
}
