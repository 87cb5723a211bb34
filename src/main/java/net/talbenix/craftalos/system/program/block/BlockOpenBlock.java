/*
 * Opening-brace block that emits "{" and is the base for headers such as if and function
 * declarations.
 */
package net.talbenix.craftalos.system.program.block;

import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.glui.ui.UIColor;
import net.talbenix.ui.core.DisplayInfo;

public class BlockOpenBlock extends ProgramBlock {
	
	public BlockOpenBlock(DisplayInfo display) {
		this(display, COLOR_CTRL, "{");
	}
	
	public BlockOpenBlock(DisplayInfo display, UIColor color, String label) {
		super(display, color, label, false, false);
	}

	@Override
	public String getCode() {
		return "{";
	}
	
	/**
	 * Adds one level, so ProgramView.addBlock indents the block that follows one step deeper.
	 */
	@Override
	public int getNextIndent() {
		return super.getNextIndent() + 1;
	}

}
