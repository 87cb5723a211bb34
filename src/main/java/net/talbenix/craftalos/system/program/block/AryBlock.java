/*
 * Block that reads an array element and emits "name[index]" from option values 0 and 1.
 */
package net.talbenix.craftalos.system.program.block;

import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.ui.core.DisplayInfo;

public class AryBlock extends ProgramBlock {

	public AryBlock(DisplayInfo display) {
		super(display, COLOR_ARY, StringManager.lang.programBlockAry(), true, true);
	}
	
	@Override
	public String getCode() {
		return this.getOptionValue(0) + "[" + this.getOptionValue(1) + "]";
	}

	/**
	 * Reports that no parentheses are needed, since the output is a single element access.
	 */
	@Override
	protected boolean requireParentheses() {
		return false;
	}
	
}
