/*
 * Block that emits an #include line for the .bcp path typed into its one option. When the typed
 * path changes, the previous include is dropped from the editor's function table. If the new file
 * exists, it is registered as an include and its functions are added to the table. The function
 * list is never stored: it is rebuilt by loading and compiling the file each time it is needed.
 */
package net.talbenix.craftalos.system.program.block;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.stream.Stream;

import net.talbenix.craftalos.compiler.CompileException;
import net.talbenix.craftalos.compiler.ProgramCompiler;
import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.program.node.TopNode;
import net.talbenix.craftalos.system.program.FunctionInfo;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.glui.system.utils.FileUtils;
import net.talbenix.ui.core.DisplayInfo;

public class IncludeBlock extends ProgramBlock {

	private final ProgramMode editer;
	private String			  name	  = "";

	public IncludeBlock(DisplayInfo display, ProgramMode editer) {
		super(display, COLOR_OTHER, StringManager.lang.programBlockInclude(), false, false);
		this.editer = editer;
		// Runs on each edit of option 0. An existing path such as lib/a.bcp gives OK. Allowed
		// characters with a missing file or no .bcp ending give F_ERROR. Any other character, such
		// as a space, gives L_ERROR.
		setValueChecker(0, s -> {
			final boolean exists = s.matches("[a-zA-Z0-9_/\\.]+\\.bcp") && new File(FileUtils.APP_DIR + s).exists();
			if (!name.equals(s)) {
				onRemoved();
				name = s;
				if (exists) putInclude();
			}
			return exists ? InputState.OK
					: s.matches("[a-zA-Z0-9_/\\.]+") ? InputState.F_ERROR : InputState.L_ERROR;
		});
	}

	private void putInclude() {
		editer.getFunctions().addInclude(name);
		getFunctions().forEach(f -> editer.getFunctions().putFunction(f));
	}

	@Override
	public void onRemoved() {
		editer.getFunctions().removeInclude(name);
		// Functions are removed only when, after this block's include is removed, isIncluded says
		// no other include of the same name remains.
		if (!editer.getFunctions().isIncluded(name)) {
			getFunctions().forEach(f -> editer.getFunctions().removeFunction(f.getIdent()));
		}
	}

	private Stream<FunctionInfo.Function> getFunctions() {
		if (name.matches("[a-zA-Z0-9_/\\.]+\\.bcp")) {
			try {
				final String source = FileUtils.loadFile(name);
				final TopNode program = ProgramCompiler.compile(source).getTopNode();
				return program.getFunctions().stream().map(f -> {
					final String[] args = f.getArgumentsNames();
					return new FunctionInfo.Function(f.getIdent(), args);
				});
			} catch (FileNotFoundException | CompileException e) {
			}
		}
		// A badly formed name, a missing file or a compile error all yield no functions, so
		// nothing is added or removed.
		return Stream.empty();
	}

	@Override
	public String getCode() {
		return new StringBuilder("#include \"").append(getOptionValue(0)).append("\"").toString();
	}

	@Override
	public boolean isTopLevel() {
		return true;
	}

	@Override
	public boolean isInFunction() {
		return false;
	}

}
