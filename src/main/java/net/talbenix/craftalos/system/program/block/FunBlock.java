/*
 * Call block whose name slot is looked up in the editor's function table. When the name matches a
 * function, the label is rebuilt with one input per argument, and getCode emits "name(arg, ...)".
 */
package net.talbenix.craftalos.system.program.block;

import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.system.program.FunctionInfo;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.ui.core.DisplayInfo;

public class FunBlock extends ProgramBlock {

	private final ProgramMode editer;
	private FunctionInfo.Function function;
	private int argNum = 0;
	
	public FunBlock(DisplayInfo display, ProgramMode editer) {
		super(display, COLOR_FUN, StringManager.lang.programBlockFun("$4f "), true, true);
		this.editer = editer;
		this.function = editer != null ? editer.getFunctions().getFunctionInfo("") : null;
		setValueChecker();
	}
	
	private void setValueChecker() {
		// When the name leads to a different function, the arguments are rebuilt. The result is OK
		// only for an entry other than the one the table returns for an empty name, and only when
		// the argument counts agree. Otherwise it is F_ERROR for a well-formed identifier and
		// L_ERROR for a malformed one.
		this.setValueChecker(0, s -> {
			if (editer != null) {
				FunctionInfo.Function f = editer.getFunctions().getFunctionInfo(s);
				if (!f.equals(function)) {
					this.function = f;
					this.setArgs(f.getArgs());
				}
				if (!f.equals(editer.getFunctions().getFunctionInfo(""))) {
					return f.getArgs().length != argNum ? InputState.F_ERROR : InputState.OK;
				}
			}
			return CHECK_IDENT.apply(s) == InputState.OK ? InputState.F_ERROR : InputState.L_ERROR;
		});
	}

	/**
	 * Builds one "arg: $4f " part per argument name, then installs the slot 0 checker again on the
	 * new label.
	 */
	private void setArgs(String[] args) {
		this.argNum = args.length;
		if (args.length != 0) {
			StringBuilder label = new StringBuilder();
			for (String arg : args) {
				label.append(arg).append(": $4f ");
			}
			this.setLabel(StringManager.lang.programBlockFun(label.toString()));
		} else this.setLabel(StringManager.lang.programBlockFun());
		this.setValueChecker();
	}
	
	/**
	 * Gives every argument a blank name and marks the name slot F_ERROR; a count equal to the
	 * current one is ignored.
	 */
	public void setArgsNum(int num) {
		if (this.argNum == num) return;
		String[] args = new String[num];
		for (int i = 0;i < num;i++) args[i] = "";
		this.setArgs(args);
		this.setCheckState(0, InputState.F_ERROR);
	}
	
	@Override
	public String getCode() {
		String argStr = "";
		if (this.argNum > 0) {
			argStr = this.getOptionValue(1);
			// Arguments are in option values 1 to argNum; with argNum 2 this gives "name(a, b)".
			for (int i = 1;i < this.argNum;i++) {
				argStr += ", " + this.getOptionValue(1 + i);
			}
		}
		
		return this.getOptionValue(0) + "(" + argStr + ")";
	}

	@Override
	protected boolean requireParentheses() {
		return false;
	}

}
