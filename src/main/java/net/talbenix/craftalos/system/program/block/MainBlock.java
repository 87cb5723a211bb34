/*
 * Event block that opens the program's float main() function, preceded by a blank line.
 * setTopMargin sets its component's top margin to 0 when passed true and to 32 otherwise.
 */
package net.talbenix.craftalos.system.program.block;

import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.ui.core.DisplayInfo;

public class MainBlock extends BlockOpenBlock {

	public MainBlock(DisplayInfo display) {
		super(display, COLOR_EVENT, StringManager.lang.programBlockMain());
	}

	@Override
	public void setTopMargin(boolean zero) {
		if (zero)
			getComponent().setMarginTop(0);
		else
			getComponent().setMarginTop(32);
	}

	@Override
	public String getCode() {
		return "\nfloat main() {";
	}

	@Override
	public boolean isTopLevel() {
		return true;
	}

}
