/*
 * Comparison block that emits its two option values joined by " == ", with a label from the
 * language strings.
 */
package net.talbenix.craftalos.system.program.block;

import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.ui.core.DisplayInfo;

public class EqBlock extends ProgramBlock {

	public EqBlock(DisplayInfo display) {
		super(display, COLOR_CALC, StringManager.lang.programBlockEq(), true, true);
	}

	@Override
	public String getCode() {
		return this.getOptionValue(0) + " == " + this.getOptionValue(1);
	}

}
