/*
 * Calculation block whose code is "!" followed by option 0, so option done produces "!done"; no
 * other option is used.
 */
package net.talbenix.craftalos.system.program.block;

import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.ui.core.DisplayInfo;

public class NotBlock extends ProgramBlock {

	public NotBlock(DisplayInfo display) {
		super(display, COLOR_CALC, StringManager.lang.programBlockNot(), true, true);
	}

	@Override
	public String getCode() {
		return new StringBuilder("!").append(getOptionValue(0)).toString();
	}

}
