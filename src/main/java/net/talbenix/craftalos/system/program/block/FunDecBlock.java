/*
 * Function header block: slot 0 holds the name, slot 1 the argument count and slots 2 onward the
 * argument names. Each edit updates the editor's function table, so call blocks can find the
 * current signature.
 */
package net.talbenix.craftalos.system.program.block;

import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.system.program.FunctionInfo;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.ui.core.DisplayInfo;

public class FunDecBlock extends BlockOpenBlock {

	private final ProgramMode editer;
	private int argNum = 0;
	private String ident = "";
	
	public FunDecBlock(DisplayInfo display, ProgramMode editer) {
		super(display, COLOR_FUN, StringManager.lang.programBlockFunDec(""));
		this.editer = editer;
		this.setValueChecker();
	}
	
	/**
	 * Unregisters the function under the name now in slot 0.
	 */
	@Override
	public void onRemoved() {
		this.editer.getFunctions().removeFunction(this.getValue(0));
	}
	
	/**
	 * With zero false, as set by ProgramView when the block is added, it is drawn 32 units below
	 * the block above it.
	 */
	@Override
	public void setTopMargin(boolean zero) {
		if (zero) this.getComponent().setMarginTop(0);
		else this.getComponent().setMarginTop(32);
	}
	
	@Override
	public String getCode() {
		String argStr = "";
		try {
			if (this.argNum > 0) {
				argStr = "float " + this.getOptionValue(2);
				for (int i = 1;i < this.argNum;i++) {
					argStr += ", float " + this.getOptionValue(2 + i);
				}
			}
		} catch (NumberFormatException e) {}
		
		// The leading newline puts a blank line before each function. Name f with arguments x and
		// y gives "\nfloat f(float x, float y) {".
		return "\nfloat " + this.getOptionValue(0) + "(" + argStr + ") {";
	}
	
	@Override
	public boolean isTopLevel() {
		return true;
	}
	
	@Override
	public boolean isInFunction() {return false;}
	
	private void setValueChecker() {
		this.setValueChecker(0, s -> {
			// The entry under the old name is removed before the new one is stored, so a rename
			// does not leave a stale function behind.
			if (this.editer != null) this.editer.getFunctions().removeFunction(this.ident);
			this.ident = s;
			this.putFunctionInfo();
			return CHECK_IDENT.apply(s);
		});
		
		// the argument count rebuilds the label and the per-argument checkers
		this.setValueChecker(1, s -> {
			try {
				int num = Integer.parseInt(s);
				if (num != this.argNum) {
					this.argNum = num;
					StringBuilder args = new StringBuilder();
					if (num > 0) {
						args.append(' ');
						for (int i = 0;i < num;i++) {
							args.append("$8s ");
						}
					}
					// A count of 2 gives the label text " $8s $8s ". The checkers are set again so
					// each new argument slot has its own, and the table is updated with the new
					// count.
					this.setLabel(StringManager.lang.programBlockFunDec(args.toString()));
					this.setValueChecker();
					this.putFunctionInfo();
				}
			} catch (NumberFormatException e) {}
			return CHECK_INTEGER.apply(s);
		});
		
		for (int i = 0;i < this.argNum;i++) {
			this.setValueChecker(2 + i, s -> {
				this.putFunctionInfo();
				return CHECK_IDENT.apply(s);
			});
		}
	}

	/**
	 * Math.max keeps the array size at zero for a negative count, and the loop then adds no names.
	 */
	private void putFunctionInfo() {
		if (this.editer != null) {
			String[] args = new String[Math.max(0, this.argNum)];
			for (int i = 0;i < this.argNum;i++) {
				args[i] = this.getValue(2 + i);
			}
			this.editer.getFunctions().putFunction(new FunctionInfo.Function(this.ident, args));
		}
	}

}
