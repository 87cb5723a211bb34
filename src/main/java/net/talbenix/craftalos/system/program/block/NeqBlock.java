/*
 * Comparison block whose code is its two option values joined by " != ", so options x and 3
 * produce "x != 3".
 */
package net.talbenix.craftalos.system.program.block;

import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.ui.core.DisplayInfo;

public class NeqBlock extends ProgramBlock {

	public NeqBlock(DisplayInfo display) {
		super(display, COLOR_CALC, StringManager.lang.programBlockNeq(), true, true);
	}

	@Override
	public String getCode() {
		return new StringBuilder().append(getOptionValue(0)).append(" != ").append(getOptionValue(1)).toString();
	}

}
