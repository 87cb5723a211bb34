/*
 * Variable declaration block whose code is "float " followed by option 0, so speed yields "float
 * speed"; isTopLevel returns true.
 */
package net.talbenix.craftalos.system.program.block;

import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.ui.core.DisplayInfo;

public class VarDecBlock extends ProgramBlock {

	public VarDecBlock(DisplayInfo display) {
		super(display, COLOR_VAR, StringManager.lang.programBlockVarDec(), false, true);
	}

	@Override
	public String getCode() {
		return new StringBuilder().append("float ").append(getOptionValue(0)).toString();
	}

	@Override
	public boolean isTopLevel() {
		return true;
	}

}
