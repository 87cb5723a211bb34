/*
 * Opening block that emits "if (condition) {" and indents the blocks after it one level.
 */
package net.talbenix.craftalos.system.program.block;

import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.ui.core.DisplayInfo;

public class IfBlock extends BlockOpenBlock {

	public IfBlock(DisplayInfo display) {
		super(display, COLOR_CTRL, StringManager.lang.programBlockIf());
	}
	
	@Override
	public String getCode() {
		return "if (" + this.getOptionValue(0) + ") {";
	}

}
