/*
 * Declaration block that also assigns: options speed and 2 yield "float speed = 2"; isTopLevel
 * returns true.
 */
package net.talbenix.craftalos.system.program.block;

import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.ui.core.DisplayInfo;

public class VarDecSetBlock extends ProgramBlock {

	public VarDecSetBlock(DisplayInfo display) {
		super(display, COLOR_VAR, StringManager.lang.programBlockVarDecSet(), false, true);
	}

	@Override
	public String getCode() {
		return new StringBuilder().append("float ").append(getOptionValue(0)).append(" = ").append(getOptionValue(1))
				.toString();
	}

	@Override
	public boolean isTopLevel() {
		return true;
	}

}
