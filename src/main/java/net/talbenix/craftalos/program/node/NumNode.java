/*
 * A numeric literal that keeps the text as written for display and its parsed double for
 * evaluation.
 */
package net.talbenix.craftalos.program.node;

import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.craftalos.system.program.block.NumBlock;
import net.talbenix.ui.core.DisplayInfo;

public class NumNode extends ProgramNode {
	
	private final String valueStr;
	private final double value;

	public NumNode(ProgramNode parent, int srcAt, String value) {
		super(parent, srcAt);
		valueStr = value;
		// Empty text evaluates to 0. Other text goes to Double.parseDouble, which throws
		// NumberFormatException if the text is not a number.
		if (value.length() == 0) {
			this.value = 0;
		} else {
			this.value = Double.parseDouble(value);
		}
	}
	
	public String getValueString() {
		return valueStr;
	}

	@Override
	public Result run() {
		return ProgramNode.Result.getNormalResult(value);
	}

	@Override
	public ProgramNode clone(ProgramNode parent) {
		return new NumNode(parent, getSrcAt(), valueStr).copy(this);
	}
	
	@Override
	public ProgramBlock convert(DisplayInfo display, ProgramMode editer) {
		ProgramBlock rtn = new NumBlock(display);
		// The original text is shown, so "1.50" stays "1.50" instead of becoming 1.5.
		rtn.setValue(0, String.valueOf(valueStr));
		return rtn;
	}
}
