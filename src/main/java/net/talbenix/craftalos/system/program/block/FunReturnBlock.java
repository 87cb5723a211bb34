/*
 * Statement block that emits "return" followed by option value 0.
 */
package net.talbenix.craftalos.system.program.block;

import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.ui.core.DisplayInfo;

public class FunReturnBlock extends ProgramBlock {
	
	public FunReturnBlock(DisplayInfo display) {
		super(display, COLOR_FUN, StringManager.lang.programBlockFunReturn(), false, true);
	}

	@Override
	public String getCode() {
		return "return " + this.getOptionValue(0);
	}

}
