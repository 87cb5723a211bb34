/*
 * Per-component table of mouse handlers for five buttons, each with a press and a release slot.
 * Component's onButtonN methods find the clicked component and call the package-private
 * dispatchers here, which pass x and y on to the stored handler. Setters return this for chaining
 * and replace null with a shared no-op, so dispatch never meets a null slot.
 */
package net.talbenix.ui.core;

public class ClickListener {

	/**
	 * One stateless no-op is shared by every empty slot of every instance.
	 */
	private static final EventListener DEFAULT_LISTENER = (x, y) -> {};

	/**
	 * Rows 0 to 4 are buttons 1 to 5, column 0 is press and column 1 is release; for example,
	 * button 3 release is listeners[2][1].
	 */
	private final EventListener[][] listeners = new EventListener[5][2];

	/**
	 * Filling every slot up front means a listener that no setter has touched still ignores events
	 * instead of throwing.
	 */
	public ClickListener() {
		for (int i = 0; i < listeners.length; i++) {
			for (int j = 0; j < listeners[i].length; j++) {
				listeners[i][j] = DEFAULT_LISTENER;
			}
		}
	}

	void onButton1Pressed(int x, int y) {
		listeners[0][0].accept(x, y);
	}

	void onButton1Released(int x, int y) {
		listeners[0][1].accept(x, y);
	}

	void onButton2Pressed(int x, int y) {
		listeners[1][0].accept(x, y);
	}

	void onButton2Released(int x, int y) {
		listeners[1][1].accept(x, y);
	}

	void onButton3Pressed(int x, int y) {
		listeners[2][0].accept(x, y);
	}

	void onButton3Released(int x, int y) {
		listeners[2][1].accept(x, y);
	}

	void onButton4Pressed(int x, int y) {
		listeners[3][0].accept(x, y);
	}

	void onButton4Released(int x, int y) {
		listeners[3][1].accept(x, y);
	}

	void onButton5Pressed(int x, int y) {
		listeners[4][0].accept(x, y);
	}

	void onButton5Released(int x, int y) {
		listeners[4][1].accept(x, y);
	}

	public ClickListener setOnButton1Pressed(EventListener listener) {
		listeners[0][0] = listener != null ? listener : DEFAULT_LISTENER;
		return this;
	}

	public ClickListener setOnButton1Released(EventListener listener) {
		listeners[0][1] = listener != null ? listener : DEFAULT_LISTENER;
		return this;
	}

	public ClickListener setOnButton2Pressed(EventListener listener) {
		listeners[1][0] = listener != null ? listener : DEFAULT_LISTENER;
		return this;
	}

	public ClickListener setOnButton2Released(EventListener listener) {
		listeners[1][1] = listener != null ? listener : DEFAULT_LISTENER;
		return this;
	}

	public ClickListener setOnButton3Pressed(EventListener listener) {
		listeners[2][0] = listener != null ? listener : DEFAULT_LISTENER;
		return this;
	}

	public ClickListener setOnButton3Released(EventListener listener) {
		listeners[2][1] = listener != null ? listener : DEFAULT_LISTENER;
		return this;
	}

	public ClickListener setOnButton4Pressed(EventListener listener) {
		listeners[3][0] = listener != null ? listener : DEFAULT_LISTENER;
		return this;
	}

	public ClickListener setOnButton4Released(EventListener listener) {
		listeners[3][1] = listener != null ? listener : DEFAULT_LISTENER;
		return this;
	}

	public ClickListener setOnButton5Pressed(EventListener listener) {
		listeners[4][0] = listener != null ? listener : DEFAULT_LISTENER;
		return this;
	}

	public ClickListener setOnButton5Released(EventListener listener) {
		listeners[4][1] = listener != null ? listener : DEFAULT_LISTENER;
		return this;
	}

	/**
	 * Receives the same coordinates that were passed to the Component's onButton method.
	 */
	public interface EventListener {
		public void accept(int x, int y);
	}
}
