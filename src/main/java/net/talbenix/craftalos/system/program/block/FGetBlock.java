/*
 * Value block that emits a get call on option value 0.
 */
package net.talbenix.craftalos.system.program.block;

import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.ui.core.DisplayInfo;

public class FGetBlock extends ProgramBlock {

	public FGetBlock(DisplayInfo display) {
		super(display, COLOR_GET, StringManager.lang.programBlockFGet(), true, true);
	}
	
	@Override
	public String getCode() {
		return "get(" + this.getOptionValue(0) + ")";
	}

	/**
	 * No parentheses are needed, since the call syntax already wraps the argument.
	 */
	@Override
	protected boolean requireParentheses() {
		return false;
	}

}
