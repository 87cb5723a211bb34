/*
 * Represents an include of a named source, which becomes an include block in the editor. Executing
 * it directly is always a runtime error, reported at its source position.
 */
package net.talbenix.craftalos.program.node;

import net.talbenix.craftalos.compiler.MachineProgram;
import net.talbenix.craftalos.program.IdentNode;
import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.craftalos.system.program.block.IncludeBlock;
import net.talbenix.ui.core.DisplayInfo;

public class IncludeNode extends IdentNode {

	public IncludeNode(ProgramNode parent, int srcAt, String ident) {
		super(parent, srcAt, ident);
	}

	@Override
	public Result run() throws MachineProgram.ProgramException {
		// Reaching run means the include is still in the tree at execution time, so it fails
		// instead of yielding a value.
		throw new MachineProgram.ProgramException("[Runtime error] Include remains", getSrcAt());
	}

	@Override
	public ProgramNode clone(ProgramNode parent) {
		return new IncludeNode(parent, getSrcAt(), getIdent()).copy(this);
	}
	
	@Override
	public ProgramBlock convert(DisplayInfo display, ProgramMode editer) {
		ProgramBlock rtn = new IncludeBlock(display, editer);
		rtn.setValue(0, getIdent());
		return rtn;
	}
}
