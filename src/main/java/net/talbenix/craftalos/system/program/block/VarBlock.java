/*
 * Variable block whose code is the text of option 0 as typed. It overrides requireParentheses to
 * return false.
 */
package net.talbenix.craftalos.system.program.block;

import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.ui.core.DisplayInfo;

public class VarBlock extends ProgramBlock {

	public VarBlock(DisplayInfo display) {
		super(display, COLOR_VAR, StringManager.lang.programBlockVar(), true, true);
	}

	@Override
	public String getCode() {
		return getOptionValue(0);
	}

	@Override
	protected boolean requireParentheses() {
		return false;
	}

}
