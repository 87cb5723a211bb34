/*
 * Closing-brace block that emits "}" and is drawn and written one level to the left of the body it
 * ends.
 */
package net.talbenix.craftalos.system.program.block;

import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.glui.ui.UIColor;
import net.talbenix.ui.core.DisplayInfo;

public class BlockCloseBlock extends ProgramBlock {
	
	public BlockCloseBlock(DisplayInfo display) {
		super(display, COLOR_CTRL, "}", false, false);
	}
	
	public BlockCloseBlock(DisplayInfo display, UIColor color, String label) {
		super(display, color, label, false, false);
	}
	
	@Override
	public String getCode() {
		return "}";
	}
	
	/**
	 * One less than the indent it was given: a brace after a body at indent 1 is written with no
	 * tab.
	 */
	@Override
	public int getIndent() {
		return super.getIndent() - 1;
	}

}
