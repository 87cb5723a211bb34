/*
 * Keeps a vertical stack of short-lived text labels. add appends a label that expires five seconds
 * later, and update, which callers must invoke periodically, removes labels from the oldest end.
 */
package net.talbenix.glui.ui;

import java.util.LinkedList;
import java.util.List;

import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;
import net.talbenix.ui.core.Layout;
import net.talbenix.ui.layout.VerticalLinearLayout;

public class MessageBoard {

	private class Message {

		final Label label;

		/**
		 * Absolute expiry time in milliseconds, not the creation time.
		 */
		final long time;

		Message(String message, int lifeTimeMillis) {
			label = new Label(display, fontSize);
			label.setBackground(UIColor.DARK_GRAY.code());
			label.setText(message);
			time = System.currentTimeMillis() + lifeTimeMillis;
		}

		boolean isEnable() {
			if (time > System.currentTimeMillis()) {
				return true;
			}
			return false;
		}
	}

	private final DisplayInfo display;

	private final int fontSize;

	private final Layout layout;

	private final List<Message> list = new LinkedList<>();

	public void add(String message) {
		Message m = new Message(message, 5000);
		layout.add(m.label);
		list.add(m);
	}

	public void update() {
		// Only the head is tested, which works because every message gets the same lifetime and is
		// appended in order; the loop also trims the list to at most 15.
		while (!list.isEmpty()
				&& (list.size() > 15 || !list.get(0).isEnable())) {
			layout.remove(list.remove(0).label);
		}
	}

	public MessageBoard(DisplayInfo display, int fontSize, int margin) {
		this.display = display;
		this.fontSize = fontSize;
		layout = new VerticalLinearLayout(display, margin);
	}

	public Component getComponent() {
		return layout;
	}
}
