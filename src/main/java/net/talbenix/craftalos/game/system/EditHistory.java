package net.talbenix.craftalos.game.system;

import java.util.ArrayList;
import java.util.List;

/**
 * Linear undo/redo list; index points at the current state, and after construction 0 <= index <
 * hist.size() always holds.
 */
public class EditHistory<T> {
    private final List<T> hist;
    private int index;

    /**
     * 
     * @param initialState initial state
     */
    public EditHistory(T initialState) {
        hist = new ArrayList<>();
        index = -1;
        addHistory(initialState);
    }

    /**
     * Add new state to history.<br>
     * Future history will be deleted.
     * 
     * @param state
     */
    public void addHistory(T state) {
        // Removing from the end down to index + 1 keeps earlier indexes in place. For example,
        // with [A, B, C] at index 0, adding D gives [A, D] at index 1.
        if (index + 1 < hist.size()) {
            // remove future histories
            for (int i = hist.size() - 1; i > index; i--) {
                hist.remove(i);
            }
        }
        hist.add(state);
        index++;
    }

    /**
     * Clear all history.<br>
     * Set new initial state for history.
     * 
     * @param initialState
     */
    public void clear(T initialState) {
        hist.clear();
        // Reset to -1 so that addHistory moves the index to 0 for the new initial state.
        index = -1;
        addHistory(initialState);
    }

    /**
     * Get previous state of history.
     * 
     * @return null if unable
     */
    public T undo() {
        // Stops at index 0, so the initial state is never undone past.
        if (index > 0) {
            return hist.get(--index);
        } else {
            return null;
        }
    }

    /**
     * Go to future state of history.
     * 
     * @return null if unable
     */
    public T redo() {
        if (index + 1 < hist.size()) {
            return hist.get(++index);
        } else {
            return null;
        }
    }

    /**
     * 
     * @return current history state, null if unknown
     */
    public T getState() {
        if (index >= 0) {
            return hist.get(index);
        } else {
            return null;
        }
    }
}
