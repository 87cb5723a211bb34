/*
 * Statement block that assigns to an array element, emitting "name[index] = value" from option
 * values 0, 1 and 2.
 */
package net.talbenix.craftalos.system.program.block;

import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.ui.core.DisplayInfo;

public class ArySetBlock extends ProgramBlock {

	public ArySetBlock(DisplayInfo display) {
		super(display, COLOR_ARY, StringManager.lang.programBlockArySet(), false, true);
	}

	@Override
	public String getCode() {
		return this.getOptionValue(0) + "[" + this.getOptionValue(1) + "] = " + this.getOptionValue(2);
	}

}
