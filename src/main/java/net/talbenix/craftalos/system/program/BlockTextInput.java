/*
 * Lets a text input edit one string slot of a ProgramBlock directly: the text lives only in the
 * block, each edit is pushed onto an EditHistory, and undo and redo write history values back into
 * the block.
 */
package net.talbenix.craftalos.system.program;

import net.talbenix.craftalos.game.system.EditHistory;
import net.talbenix.glui.ui.Label;
import net.talbenix.glui.ui.TextInput;

class BlockTextInput extends TextInput {
    private final ProgramBlock block;
    private final int slot;
    private final EditHistory<String> hist;

    public BlockTextInput(ProgramBlock block, Label label) {
        super(null);
        this.block = block;
        // The label must be one of the block's own slot labels; otherwise getLabelIndex gives -1
        // and later slot calls fail.
        this.slot = block.getLabelIndex(label);
        block.setActiveInput(this.slot, true);
        // The history starts with the slot's current value, so undo can return to it.
        hist = new EditHistory<>(block.getValue(this.slot));
        // Requests the largest possible cursor position.
        setCursor(Integer.MAX_VALUE);
    }

    @Override
    protected void setText(String s) {
        block.setValue(slot, s);
        // setValue has just recoloured the label by its rule, so the active colour has to be
        // reapplied after it.
        block.setActiveInput(slot, true);
        hist.addHistory(s);
    }

    @Override
    protected String getText() {
        return block.getValue(slot);
    }

    @Override
    public void deactivate() {
        super.deactivate();
        block.setActiveInput(slot, false);
    }

    @Override
    public Label getLabel() {
        return block.getLabel(slot);
    }

    public void undo() {
        block.setValue(slot, hist.undo());
        block.setActiveInput(slot, true);
    }

    public void redo() {
        block.setValue(slot, hist.redo());
        block.setActiveInput(slot, true);
    }
}
