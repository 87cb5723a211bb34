/*
 * Turns keyboard and mouse input into edits of a label's text while active. frame checks in order:
 * Enter confirms and releases focus, and a click outside the label releases it. A held Control key
 * lets only Ctrl+V through. Otherwise mouse, arrows, typed characters, Backspace and Delete edit a
 * local copy, which is written back only if it changed. The caret blinks by showing for the first
 * half of each second.
 */
package net.talbenix.glui.ui;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import net.talbenix.glui.system.GameMode;
import net.talbenix.glui.system.OperationEvent;

public class TextInput implements InteractiveComponent {

	private final Label label;

	/**
	 * Caret index into the text; -1 until first set, and clamped before use.
	 */
	private int cursor = -1;

	private Runnable closeFunc;

	private Runnable confirmFunc;

	public TextInput(Label label) {
		this.label = label;
	}

	public TextInput(Label label, Runnable closeFunc) {
		this(label);
		setCloseFunc(closeFunc);
	}

	@Override
	public void frame(GameMode mode) {
		if (mode.getKeyDownIgnoreMenu(OperationEvent.KeyCode.KEY_ENTER)) {
			if (confirmFunc != null) {
				confirmFunc.run();
			}
			mode.setActiveComponent(null);
			return;
		}
		if (mode.getKeyDownIgnoreMenu(OperationEvent.KeyCode.MOUSE_LEFT)
				&& getLabel().getClickedComponent(mode.getMouseX(), mode
					.getMouseY()) == null) {
			mode.setActiveComponent(null);
			return;
		}
		if (mode.getKeyStateIgnoreMenu(OperationEvent.KeyCode.KEY_LEFT_CONTROL)
				|| mode.getKeyStateIgnoreMenu(OperationEvent.KeyCode.KEY_RIGHT_CONTROL)) {
			if (mode.getKeyDownIgnoreMenu(OperationEvent.KeyCode.KEY_V)) {
				paste();
			}
			return;
		}
		String s = getText();
		if (mode.getKeyStateIgnoreMenu(OperationEvent.KeyCode.MOUSE_LEFT)) {
			cursor = getLabel().getCursorPos(mode.getMouseX());
		}
		if (mode.getKeyDownIgnoreMenu(OperationEvent.KeyCode.KEY_RIGHT)) {
			cursor++;
		}
		if (mode.getKeyDownIgnoreMenu(OperationEvent.KeyCode.KEY_LEFT)) {
			cursor--;
		}
		cursor = Math.max(0, Math.min(s.length(), cursor));
		for (Integer unicode = mode.pollChar(); unicode != null; unicode = mode
			.pollChar()) {
			// Characters are inserted as code points, so a supplementary character adds two UTF-16
			// units and moves the caret by two.
			s = s.substring(0, cursor) + new String(Character.toChars(unicode)) + s
				.substring(cursor);
			cursor += Character.charCount(unicode);
		}
		// Backspace runs after insertion, so it removes the last character typed in the same
		// frame.
		if (mode.getKeyDownIgnoreMenu(OperationEvent.KeyCode.KEY_BACKSPACE) && cursor > 0) {
			s = s.substring(0, cursor - 1) + s.substring(cursor);
			cursor--;
		}
		if (mode.getKeyDownIgnoreMenu(OperationEvent.KeyCode.KEY_DELETE) && cursor < s.length()) {
			s = s.substring(0, cursor) + s.substring(cursor + 1);
		}
		if (!s.equals(getText())) {
			setText(s);
		}
		getLabel().setCursor(System.currentTimeMillis() % 1000 < 500 ? cursor
				: -1);
	}

	private void paste() {
		try {
			Toolkit kit = Toolkit.getDefaultToolkit();
			Clipboard clip = kit.getSystemClipboard();
			// Non-text clipboard contents raise UnsupportedFlavorException, which is swallowed, so
			// the paste does nothing.
			String str = (String) clip.getData(DataFlavor.stringFlavor);
			String s = getText();
			// The caret may still be -1 if no frame has run yet, hence the clamp.
			cursor = Math.max(0, Math.min(s.length(), cursor));
			setText(s.substring(0, cursor) + str + s.substring(cursor));
			cursor += str.length();
		} catch (UnsupportedFlavorException | IOException e) {
		}
	}

	/**
	 * Every read and write of the text in this class goes through these two methods, so a subclass
	 * can redirect them.
	 */
	protected void setText(String s) {
		getLabel().setText(s);
	}

	protected String getText() {
		return getLabel().getText();
	}

	public void setCursor(int cursor) {
		cursor = Math.max(0, Math.min(getText().length(), cursor));
		this.cursor = cursor;
	}

	public void setCloseFunc(Runnable closeFunc) {
		this.closeFunc = closeFunc;
	}

	public void setConfirmFunc(Runnable confirmFunc) {
		this.confirmFunc = confirmFunc;
	}

	@Override
	public void deactivate() {
		if (closeFunc != null) {
			closeFunc.run();
		}
		getLabel().setCursor(-1);
	}

	public Label getLabel() {
		return label;
	}
}
