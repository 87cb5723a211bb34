/*
 * Declares a float array, emitting "float name[size]".
 */
package net.talbenix.craftalos.system.program.block;

import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.ui.core.DisplayInfo;

public class AryDecBlock extends ProgramBlock {

	public AryDecBlock(DisplayInfo display) {
		super(display, COLOR_ARY, StringManager.lang.programBlockAryDec(), false, true);
	}
	
	@Override
	public String getCode() {
		return "float " + this.getOptionValue(0) + "[" + this.getOptionValue(1) + "]";
	}

	/**
	 * Allows this block at indent zero, so addBlocks accepts it outside any function body.
	 */
	@Override
	public boolean isTopLevel() {
		return true;
	}
	
	
}
