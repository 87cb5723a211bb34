/*
 * Value block that emits a keyDown call on option value 0.
 */
package net.talbenix.craftalos.system.program.block;

import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.ui.core.DisplayInfo;

public class FKeyDownBlock extends ProgramBlock {

	public FKeyDownBlock(DisplayInfo display) {
		super(display, COLOR_GET, StringManager.lang.programBlockFKeyDown(), true, true);
	}

	@Override
	public String getCode() {
		return "keyDown(" + this.getOptionValue(0) + ")";
	}
	
	/**
	 * No parentheses are needed, since the call's own parentheses already enclose the argument.
	 */
	@Override
	protected boolean requireParentheses() {
		return false;
	}

}
