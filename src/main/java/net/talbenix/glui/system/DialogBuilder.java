/*
 * Builds dialogs as markup menus centred over a game mode's UI, and shows them one at a time
 * through the mode's dialog queue. Each factory creates a MenuManager, wraps its component in a
 * padded frame inside a CenterLayout, registers text getters and button listeners, and returns the
 * builder. A dialog does nothing until show attaches it to a mode. After that, close removes it
 * and lets the mode show the next queued dialog.
 */
package net.talbenix.glui.system;

import java.util.function.Function;

import net.talbenix.glui.system.utils.MenuManager;
import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;
import net.talbenix.ui.layout.CenterLayout;
import net.talbenix.ui.layout.FrameLayout;

public class DialogBuilder {
	private final Layout container;
	/**
	 * Shared by every dialog and applied only in the constructor, so setBGFactory affects only
	 * dialogs built afterwards; the default yields a null background.
	 */
	private static Function<DisplayInfo, Component> bgFactory = d -> null;
	/**
	 * Stays a no-op until show runs, so calling close on a dialog that was never shown does
	 * nothing.
	 */
	private Runnable close = () -> {};
	
	private DialogBuilder(GameMode mode, MenuManager ui) {
		final Layout dialogContainer = new FrameLayout(mode.uiDisplay, ui.getComponent());
		dialogContainer.setPadding(24);
		dialogContainer.setPaddingBottom(48);
		dialogContainer.setBackground(bgFactory.apply(mode.uiDisplay));
		container = new CenterLayout(mode.uiDisplay, dialogContainer);
	}
	
	public static DialogBuilder newMessageDialog(GameMode mode, String message) {
		return newMessageDialog(mode, message, "OK", () -> {});
	}
	
	public static DialogBuilder newMessageDialog(GameMode mode, String message, String buttonText, Runnable action) {
		MenuManager ui = new MenuManager(mode.uiDisplay);
		DialogBuilder dialog = new DialogBuilder(mode, ui);
		ui.setGetter("$message", a -> message);
		ui.setGetter("$close", a -> buttonText);
		// The link target "close" in the markup names this listener; the caller's action runs
		// before the dialog is removed.
		ui.setListener("close", a -> {
			action.run();
			dialog.close();
		});
		ui.setContents("# $message\n# [$close](close)");
		return dialog;
	}
	
	public static DialogBuilder newMessageOnlyDialog(GameMode mode, String message) {
		MenuManager ui = new MenuManager(mode.uiDisplay);
		DialogBuilder dialog = new DialogBuilder(mode, ui);
		ui.setGetter("$message", a -> message);
		ui.setContents("# $message");
		return dialog;
	}
	
	public static DialogBuilder newYesNoDialog(GameMode mode, String message, String yesButton, String noButton, Runnable yesAction, Runnable noAction) {
		MenuManager ui = new MenuManager(mode.uiDisplay);
		DialogBuilder dialog = new DialogBuilder(mode, ui);
		ui.setGetter("$message", a -> message);
		ui.setGetter("$yes", a -> yesButton);
		ui.setListener("yes", a -> {
			yesAction.run();
			dialog.close();
		});
		ui.setGetter("$no", a -> noButton);
		ui.setListener("no", a -> {
			noAction.run();
			dialog.close();
		});
		ui.setContents("# $message\n# [$yes](yes)\n# [$no](no)");
		return dialog;
	}
	
	public static DialogBuilder newFreeDialog(GameMode mode, MenuManager ui) {
		return new DialogBuilder(mode, ui);
	}
	
	public void setContainerBackground(Component component) {
		container.setBackground(component);
	}
	
	public void show(GameMode mode) {
		// Closing also polls the mode's dialog queue, so dialogs are shown through
		// GameMode.showDialog, which keeps this one at the head of that queue.
		close = () -> {
			mode.removeUI(container);
			mode.pollDialog();
		};
		mode.addUI(container);
	}
	
	public void close() {
		close.run();
	}

	public static void setBGFactory(Function<DisplayInfo, Component> bgFactory) {
		DialogBuilder.bgFactory = bgFactory;
	}
	
}
