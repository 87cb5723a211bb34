/*
 * Keeps a linear undo/redo list of states with a cursor and a remembered saved position. Adding a
 * state after undoing discards everything past the cursor. isUpdated reports whether the cursor
 * differs from the last marked save.
 */
package net.talbenix.craftalos.system;

import java.util.ArrayList;
import java.util.List;

public class EditHistory<T> {
    private final List<T> hist;
    private int index;
    private int savedIndex;

    public EditHistory(T initialState) {
        hist = new ArrayList<>();
        index = -1;
        savedIndex = 0;
        // index starts at -1 so this first add puts the cursor at 0, equal to savedIndex, which
        // makes a fresh history report not updated.
        addHistory(initialState);
    }

    public void addHistory(T state) {
        // drop the redo states; forget the saved position if it is among them
        if(index + 1 < hist.size()) {
            // The loop variable shadows the field, so this.index is the cursor here; entries are
            // removed from the end down to the one just after the cursor.
            for(int index = hist.size() - 1; index > this.index; index--) {
                hist.remove(index);
                if(index == savedIndex) {
                   savedIndex = -1;
                }
            }
        }
        hist.add(state);
        index++;
    }

    public T undo() {
        // The initial state at position 0 can never be undone past, so undo returns null there.
        if(index <= 0) {
            return null;
        }
        return hist.get(--index);
    }

    public T redo() {
        if(index + 1 >= hist.size()) {
            return null;
        }
        return hist.get(++index);
    }

    public T getState() {
        if(index >= 0) {
            return hist.get(index);
        }
        return null;
    }

    public void markSaved() {
        savedIndex = index;
    }

    public boolean isUpdated() {
        return (index != savedIndex);
    }
}
