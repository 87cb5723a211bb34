/*
 * Keeps the current and previous key snapshots so callers can tell held keys from keys newly
 * pressed since the last set call.
 */
package net.talbenix.glui.system.utils;

import net.talbenix.glui.system.OperationEvent;
import net.talbenix.glui.system.OperationEvent.KeyCode;
import net.talbenix.glui.system.OperationEvent.KeyState;

public class KeyStateManager {
    private OperationEvent.KeyState keyState = new KeyState();
    private OperationEvent.KeyState keyStateOld = new KeyState();
    
    public void set(KeyState state) {
        // The current object becomes the previous one and a fresh copy is taken, so a state
        // returned earlier by getFullState is not changed afterward.
        keyStateOld = keyState;
        keyState = new KeyState();
        keyState.set(state);
    }

    public boolean getKeyState(KeyCode key) {
        return keyState.isPressed(key);
    }
    
    public boolean getKeyDown(KeyCode key) {
        return keyState.isPressed(key) && !keyStateOld.isPressed(key);
    }
    
    public KeyState getFullState() {
        return keyState;
    }
}
