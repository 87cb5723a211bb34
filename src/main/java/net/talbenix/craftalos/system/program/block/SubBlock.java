/*
 * Calculation block producing "a - b" from its two options; its label "$4f - $4f" is given
 * directly rather than taken from StringManager.
 */
package net.talbenix.craftalos.system.program.block;

import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.ui.core.DisplayInfo;

public class SubBlock extends ProgramBlock {

	public SubBlock(DisplayInfo display) {
		super(display, COLOR_CALC, "$4f - $4f", true, true);
	}

	@Override
	public String getCode() {
		return new StringBuilder().append(getOptionValue(0)).append(" - ").append(getOptionValue(1)).toString();
	}

}
