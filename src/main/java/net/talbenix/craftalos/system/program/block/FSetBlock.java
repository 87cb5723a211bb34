/*
 * Statement block that emits a set call with option values 0 and 1 as its two arguments.
 */
package net.talbenix.craftalos.system.program.block;

import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.ui.core.DisplayInfo;

public class FSetBlock extends ProgramBlock {

	public FSetBlock(DisplayInfo display) {
		super(display, COLOR_MOVE, StringManager.lang.programBlockFSet(), false, true);
	}
	
	@Override
	public String getCode() {
		return "set(" + this.getOptionValue(0) + ", " + this.getOptionValue(1) + ")";
	}
	
	/**
	 * No parentheses are needed, since the output is a single call expression.
	 */
	@Override
	protected boolean requireParentheses() {
		return false;
	}

}
