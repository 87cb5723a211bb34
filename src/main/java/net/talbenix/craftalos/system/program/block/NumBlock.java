/*
 * Calculation block whose code is option 0's text unchanged, so typing 2.5 yields 2.5.
 */
package net.talbenix.craftalos.system.program.block;

import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.ui.core.DisplayInfo;

public class NumBlock extends ProgramBlock {

	public NumBlock(DisplayInfo display) {
		super(display, COLOR_CALC, "$4f", true, true);
	}

	@Override
	public String getCode() {
		return getOptionValue(0);
	}

}
