/*
 * Receives input each frame; activate and deactivate are optional hooks that default to nothing.
 */
package net.talbenix.glui.ui;

import net.talbenix.glui.system.GameMode;

public interface InteractiveComponent {

	void frame(GameMode mode);

	default void activate() {
	}

	default void deactivate() {
	}
}
