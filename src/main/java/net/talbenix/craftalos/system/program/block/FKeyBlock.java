/*
 * Value block that emits a key call on option value 0.
 */
package net.talbenix.craftalos.system.program.block;

import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.ui.core.DisplayInfo;

public class FKeyBlock extends ProgramBlock {

	public FKeyBlock(DisplayInfo display) {
		super(display, COLOR_GET, StringManager.lang.programBlockFKey(), true, true);
	}

	@Override
	public String getCode() {
		return "key(" + this.getOptionValue(0) + ")";
	}
	
	/**
	 * No parentheses are needed, since the output is a single call.
	 */
	@Override
	protected boolean requireParentheses() {
		return false;
	}

}
