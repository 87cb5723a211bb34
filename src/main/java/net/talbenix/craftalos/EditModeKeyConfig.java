/*
 * Maps edit-mode action names to key or mouse button codes. The constructor fills in defaults;
 * CraftalosConfig overwrites them from saved "key_" lines through setKey and writes them back with
 * getKeySet and getKey. Each named accessor looks up one fixed name. Some defaults share a code,
 * such as the left mouse button for both placing and colouring a block.
 */
package net.talbenix.craftalos;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.talbenix.glui.system.OperationEvent.KeyCode;

public class EditModeKeyConfig {

    /**
     * One code per name; setting a name again replaces its code.
     */
    private final Map<String, KeyCode> keyMap = new HashMap<>();

    /**
     * Every name an accessor asks for is set here, so lookups succeed before any saved config is
     * read.
     */
    public EditModeKeyConfig() {
        setKey("key_edit_camera_forward", KeyCode.KEY_W);
        setKey("key_edit_camera_backward", KeyCode.KEY_S);
        setKey("key_edit_camera_left", KeyCode.KEY_A);
        setKey("key_edit_camera_right", KeyCode.KEY_D);
        setKey("key_edit_camera_up", KeyCode.KEY_SPACE);
        setKey("key_edit_camera_down", KeyCode.KEY_LEFT_SHIFT);
        setKey("key_edit_undo", KeyCode.KEY_Z);
        setKey("key_edit_redo", KeyCode.KEY_Y);
        setKey("key_edit_save", KeyCode.KEY_F1);
        setKey("key_edit_mode_edit", KeyCode.KEY_1);
        setKey("key_edit_place", KeyCode.MOUSE_LEFT);
        setKey("key_edit_remove", KeyCode.MOUSE_RIGHT);
        setKey("key_edit_rotate", KeyCode.KEY_R);
        setKey("key_edit_block_change", KeyCode.KEY_E);
        setKey("key_edit_machine_move", KeyCode.KEY_LEFT_CONTROL);
        setKey("key_edit_part_move", KeyCode.KEY_TAB);
        setKey("key_edit_part_copy", KeyCode.KEY_C);
        setKey("key_edit_rename", KeyCode.KEY_N);
        setKey("key_edit_move_forward", KeyCode.KEY_UP);
        setKey("key_edit_move_backward", KeyCode.KEY_DOWN);
        setKey("key_edit_move_left", KeyCode.KEY_LEFT);
        setKey("key_edit_move_right", KeyCode.KEY_RIGHT);
        setKey("key_edit_move_up", KeyCode.KEY_PERIOD);
        setKey("key_edit_move_down", KeyCode.KEY_COMMA);
        setKey("key_edit_mode_color", KeyCode.KEY_2);
        setKey("key_edit_color_block", KeyCode.MOUSE_LEFT);
        setKey("key_edit_color_part", KeyCode.MOUSE_RIGHT);
    }

    /**
     * Returns the HashMap's live key view, not a copy: removing from it removes a binding, and
     * adding a new name with setKey while iterating it throws ConcurrentModificationException.
     */
    public Set<String> getKeySet() {
        return keyMap.keySet();
    }

    /**
     * No check is made on either argument; a null code is stored as is.
     */
    public void setKey(String name, KeyCode key) {
        keyMap.put(name, key);
    }

    public KeyCode getKey(String name) {
        // containsKey is used instead of testing get for null, so a name bound to null returns
        // null rather than throwing.
        if (keyMap.containsKey(name)) {
            return keyMap.get(name);
        }
        // An unknown name is an error rather than a silent null, so a mistyped name fails at the
        // first lookup.
        throw new RuntimeException("Key not found : " + name);
    }

    /**
     * Each accessor passes a literal name that must match one set in the constructor; if the two
     * differ, the accessor throws.
     */
    public KeyCode cameraForward() {
        return getKey("key_edit_camera_forward");
    }

    public KeyCode cameraBackward() {
        return getKey("key_edit_camera_backward");
    }

    public KeyCode cameraLeft() {
        return getKey("key_edit_camera_left");
    }

    public KeyCode cameraRight() {
        return getKey("key_edit_camera_right");
    }

    public KeyCode cameraUp() {
        return getKey("key_edit_camera_up");
    }

    public KeyCode cameraDown() {
        return getKey("key_edit_camera_down");
    }

    public KeyCode undo() {
        return getKey("key_edit_undo");
    }

    public KeyCode redo() {
        return getKey("key_edit_redo");
    }

    public KeyCode save() {
        return getKey("key_edit_save");
    }

    public KeyCode modeEdit() {
        return getKey("key_edit_mode_edit");
    }

    public KeyCode place() {
        return getKey("key_edit_place");
    }

    public KeyCode remove() {
        return getKey("key_edit_remove");
    }

    public KeyCode rotate() {
        return getKey("key_edit_rotate");
    }

    public KeyCode blockChange() {
        return getKey("key_edit_block_change");
    }

    public KeyCode machineMove() {
        return getKey("key_edit_machine_move");
    }

    public KeyCode partMove() {
        return getKey("key_edit_part_move");
    }

    public KeyCode partCopy() {
        return getKey("key_edit_part_copy");
    }

    public KeyCode rename() {
        return getKey("key_edit_rename");
    }

    public KeyCode moveForward() {
        return getKey("key_edit_move_forward");
    }

    public KeyCode moveBackward() {
        return getKey("key_edit_move_backward");
    }

    public KeyCode moveLeft() {
        return getKey("key_edit_move_left");
    }

    public KeyCode moveRight() {
        return getKey("key_edit_move_right");
    }

    public KeyCode moveUp() {
        return getKey("key_edit_move_up");
    }

    public KeyCode moveDown() {
        return getKey("key_edit_move_down");
    }

    public KeyCode modeColor() {
        return getKey("key_edit_mode_color");
    }

    public KeyCode colorBlock() {
        return getKey("key_edit_color_block");
    }

    public KeyCode colorPart() {
        return getKey("key_edit_color_part");
    }
}
