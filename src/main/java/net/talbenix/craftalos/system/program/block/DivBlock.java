/*
 * Block for division, emitting option values 0 and 1 joined by " / ".
 */
package net.talbenix.craftalos.system.program.block;

import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.ui.core.DisplayInfo;

public class DivBlock extends ProgramBlock {

	public DivBlock(DisplayInfo display) {
		super(display, COLOR_CALC, "$4f / $4f", true, true);
	}
	
	@Override
	public String getCode() {
		return this.getOptionValue(0) + " / " + this.getOptionValue(1);
	}

}
