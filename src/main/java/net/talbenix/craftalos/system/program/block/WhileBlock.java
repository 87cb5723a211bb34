/*
 * Control block opening a loop, with option 0 as the condition, so i < 3 yields "while (i < 3) {".
 */
package net.talbenix.craftalos.system.program.block;

import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.ui.core.DisplayInfo;

public class WhileBlock extends BlockOpenBlock {

	public WhileBlock(DisplayInfo display) {
		super(display, COLOR_CTRL, StringManager.lang.programBlockWhile());
	}

	@Override
	public String getCode() {
		return new StringBuilder().append("while (").append(getOptionValue(0)).append(") {").toString();
	}

}
