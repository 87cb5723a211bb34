/*
 * Builds a one-slot program block that emits "axis(<slot value>)" code. The slot must be a valid
 * identifier that the editor reports as defined, and completion offers defined variables beginning
 * with "AXIS_".
 */
package net.talbenix.craftalos.system.program.block;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.ui.core.DisplayInfo;

public class FAxisBlock extends ProgramBlock {

	/**
	 * May be null, in which case checking is syntax-only and completion falls back to the
	 * superclass.
	 */
	private final ProgramMode editor;

	public FAxisBlock(DisplayInfo display, ProgramMode editor) {
		super(display, COLOR_GET, StringManager.lang.programBlockFAxis(), true, true);
		this.editor = editor;
		setValueChecker();
	}

	private void setValueChecker() {
		setValueChecker(0, s -> {
			// The definition lookup runs only for syntactically valid identifiers; anything else
			// returns the plain syntax result.
			if(editor != null && CHECK_IDENT.apply(s) == InputState.OK) {
				return editor.isVariableDefined(this, s) ? InputState.OK : InputState.F_ERROR;
			} else {
				return CHECK_IDENT.apply(s);
			}
		});
	}

	@Override
	public Function<String, List<String>> getCandidatesFunction(int slot) {
		if(slot == 0 && editor != null) {
			// Fetched once when the function is built, not per keystroke.
			Collection<String> idents = editor.getDefinedVariables(this);
			return s -> {
				String su = s.toUpperCase(Locale.ENGLISH);
				// The prefix match ignores case, but "AXIS_" itself is case-sensitive, so "axis_x"
				// matches "AXIS_X1" and never "axis_y".
				return idents.stream().filter(i -> i.startsWith("AXIS_")).filter(i -> i.toUpperCase(Locale.ENGLISH).startsWith(su)).sorted().collect(Collectors.toList());
			};
		} else {
			return super.getCandidatesFunction(slot);
		}
	}

	@Override
	public String getCode() {
		return "axis(" + getOptionValue(0) + ")";
	}

	@Override
	protected boolean requireParentheses() {
		return false;
	}

}
