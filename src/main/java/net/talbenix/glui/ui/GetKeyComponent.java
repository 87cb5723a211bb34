/*
 * Waits for one key press and passes it to a callback. Each frame polls keys, ignoring menus, and
 * stores the first one pressed. On the next frame it calls the callback and clears the active
 * component. Escape closes with a null key.
 */
package net.talbenix.glui.ui;

import java.util.function.Consumer;

import net.talbenix.glui.system.GameMode;
import net.talbenix.glui.system.OperationEvent.KeyCode;

public class GetKeyComponent implements InteractiveComponent {

    private final GameMode context;
    private final Consumer<KeyCode> closeFunc;

    private KeyCode key = null;
    private boolean close = false;

    public GetKeyComponent(GameMode context, Consumer<KeyCode> closeFunc) {
        this.context = context;
        this.closeFunc = closeFunc;
    }

    @Override
    public void frame(GameMode mode) {
        // The callback runs one frame after the key is detected.
        if (close) {
            closeFunc.accept(key);
            context.setActiveComponent(null);
            return;
        }
        // Escape is checked first, so it closes with key still null.
        if (context.getKeyDownIgnoreMenu(KeyCode.KEY_ESCAPE)) {
            close = true;
            return;
        }

        // If several keys are down, the first in enum order wins.
        for (KeyCode key : KeyCode.values()) {
            if (context.getKeyDownIgnoreMenu(key)) {
                close = true;
                this.key = key;
                return;
            }
        }

    }

}
