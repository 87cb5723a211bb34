/*
 * Shows a rename dialog whose "$name" field starts with the current name. OK or Enter passes the
 * edited text to the callback and then closes the menu with showMenu(null); cancel closes the menu
 * without calling back.
 */
package net.talbenix.craftalos.system.edit;

import java.util.function.Consumer;

import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.system.GamePlayMode;
import net.talbenix.glui.system.utils.MenuManager;
import net.talbenix.glui.ui.TextInput;

class RenameMenu {

	private final GamePlayMode context;

	public RenameMenu(GamePlayMode ctx) {
		this.context = ctx;
	}

	public void show(String currentName, Consumer<String> function) {
		MenuManager m = new MenuManager(context.getUIDisplay());
		m.setGetter("$name", args -> currentName);
		m.setListener("$name", args -> setTextInput(function, m));
		m.setListener("ok", args -> {
			function.accept(m.getForm("$name").getText());
			context.showMenu(null);
		});
		m.setListener("cancel", args -> context.showMenu(null));
		m.set(StringManager.lang.gameMenuPath() + "rename.md");
		context.showMenu(m.getComponent());
		// Focuses the field only after the menu is shown, passing Integer.MAX_VALUE as the cursor
		// index so the caret goes past every character.
		setTextInput(function, m).setCursor(Integer.MAX_VALUE);
	}

	/**
	 * Each call wraps the form field in a new TextInput, gives Enter the same accept-and-close
	 * path as OK, and makes that input the active component.
	 */
	private TextInput setTextInput(Consumer<String> function, MenuManager m) {
		TextInput name = new TextInput(m.getForm("$name"));
		name.setConfirmFunc(() -> {
			function.accept(m.getForm("$name").getText());
			context.showMenu(null);
		});
		context.setActiveComponent(name);
		return name;
	}

}
