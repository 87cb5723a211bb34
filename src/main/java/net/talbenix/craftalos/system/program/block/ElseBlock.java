/*
 * Block that emits "} else {", closing the current body and opening the next.
 */
package net.talbenix.craftalos.system.program.block;

import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.ui.core.DisplayInfo;

public class ElseBlock extends ProgramBlock {
	
	public ElseBlock(DisplayInfo display) {
		super(display, COLOR_CTRL, StringManager.lang.programBlockElse(), false, false);
	}

	@Override
	public String getCode() {
		return "} else {";
	}

	/**
	 * Drawn one level left, at the level of the matching if, while the blocks after it stay one
	 * level deeper.
	 */
	@Override
	public int getIndent() {
		return super.getIndent() - 1;
	}
	
	@Override
	public int getNextIndent() {
		return super.getNextIndent() + 1;
	}

}
