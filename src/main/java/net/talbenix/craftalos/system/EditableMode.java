/*
 * Base for game modes whose content is edited and saved to a file, guarding two transitions.
 * Saving goes through callSave, which refuses paths under res/ with a message menu and otherwise
 * defers to the subclass's save. Switching mode through setMode first offers to save unsaved
 * edits. Before entering TEST, it compiles the .bcm file and runs the machine checker, and it
 * stays in the current mode on any failure.
 */
package net.talbenix.craftalos.system;

import java.io.FileNotFoundException;

import net.talbenix.craftalos.Main;
import net.talbenix.craftalos.compiler.CompileException;
import net.talbenix.craftalos.compiler.MachineCompiler;
import net.talbenix.craftalos.game.system.GamePlayMode;
import net.talbenix.craftalos.game.system.MachineChecker;
import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.glui.system.Game;
import net.talbenix.glui.system.utils.FileUtils;
import net.talbenix.glui.system.utils.MenuManager;

public abstract class EditableMode extends GamePlayMode {

	/**
	 * Base path without extension; the .bcm suffix is appended when the machine is loaded for
	 * testing.
	 */
	private final String fileName;

	/**
	 * Passes 60 and true as fixed arguments to the parent constructor; only pointer and
	 * defaultMode vary per subclass.
	 */
	protected EditableMode(Game baseGame, boolean pointer, Main.Mode defaultMode, String fileName) {
		super(baseGame, 60, pointer, true, defaultMode);
		this.fileName = fileName;
	}

	protected abstract boolean isUpdated();

	protected abstract boolean save();

	/**
	 * Returns false when the path is refused, so the save listener in setMode then leaves the mode
	 * unchanged.
	 */
	public boolean callSave() {
		// bundled samples under res/ must not be overwritten
		if(getFileName().startsWith("res/")) {
			MenuManager menu = new MenuManager(uiDisplay);
			menu.setGetter("$message", e -> StringManager.lang.sampleOverwrite());
			menu.set(StringManager.lang.gameMenuPath() + "save_failed.md");
			menu.setListener("ok", e -> showMenu(null));
			showMenu(menu.getComponent());
			return false;
		}
		return save();
	}

	protected String getFileName() {
		return fileName;
	}

	@Override
	protected void setMode(Main.Mode mode) {
		if(isUpdated()) {
			MenuManager menu = new MenuManager(uiDisplay);
			menu.set(StringManager.lang.gameMenuPath() + "save.md");
			// After a successful save, this calls setMode again rather than super.setMode, so
			// isUpdated is rechecked and a TEST switch still runs the machine check.
			menu.setListener("save", e -> {
				boolean f = callSave();
				if(f) {
					setMode(mode);
				}
			});
			// Quitting calls the parent directly, which drops unsaved edits and skips the TEST
			// check below.
			menu.setListener("quit", e -> {
				super.setMode(mode);
			});
			menu.setListener("cancel", e -> showMenu(null));
			showMenu(menu.getComponent());
		} else {
			if(mode == Main.Mode.TEST) {
				try {
					// Reads fileName plus .bcm, compiles it and checks the result; for example, a
					// fileName of saves/m1 reads saves/m1.bcm.
					MachineChecker checker = new MachineChecker(MachineCompiler.compile(FileUtils.loadFile(fileName + ".bcm")));
					if(!checker.check()) {
						MenuManager menu = new MenuManager(uiDisplay);
						menu.setGetter("$message", e -> StringManager.lang.editMachineProblem(checker.getMessage()));
						menu.set(StringManager.lang.gameMenuPath() + "error.md");
						menu.setListener("ok", e -> showMenu(null));
						showMenu(menu.getComponent());
						return;
					}
				} catch(FileNotFoundException | CompileException e) {
					e.printStackTrace();
					showMessage(e.getLocalizedMessage());
					return;
				}
			}
			super.setMode(mode);
		}
	}

}
