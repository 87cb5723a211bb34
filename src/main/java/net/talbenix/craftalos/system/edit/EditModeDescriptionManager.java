/*
 * Rebuilds the edit-mode help panel. Each call to updateOperationDescription empties the shared
 * layout and refills it with one text label per shortcut. The set of labels depends on the current
 * mode and on whether a rotate or selection operation is in progress. Label text comes from the
 * StringManager language strings, filled with either the configured key's short name or a fixed
 * mouse input name. The layout and UIDisplay are supplied by the caller; this class only clears
 * the layout and adds labels to it.
 */
package net.talbenix.craftalos.system.edit;

import net.talbenix.craftalos.EditModeKeyConfig;
import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.glui.system.OperationEvent;
import net.talbenix.glui.ui.Label;
import net.talbenix.glui.ui.UIDisplay;
import net.talbenix.ui.core.Layout;

/**
 * EditMode操作説明欄を管理
 */
class EditModeDescriptionManager {
    
    /**UI階層を管理するUIDisplay*/
    private final UIDisplay uiDisplay;
    
    /**操作説明欄のレイアウト*/
    private final Layout opLayout;
    
    /**キー設定*/
    private final EditModeKeyConfig keyConfig;
    
    /**
     * EditModeDescriptionManagerのコンストラクタ
     * @param uiDisplay UIを管理するUIDisplay
     * @param opLayout 操作説明欄のレイアウト
     * @param keyConfig キーコンフィグ
     */
    EditModeDescriptionManager(UIDisplay uiDisplay, Layout opLayout, EditModeKeyConfig keyConfig) {
        this.uiDisplay = uiDisplay;
        this.opLayout = opLayout;
        this.keyConfig = keyConfig;
    }
    
    /**
     * 操作説明を更新
     * @param mode 編集モード
     * @param select 変更選択中かどうか
     * @param isRotate 角度変更中かどうか
     */
    void updateOperationDescription(EditMode.Mode mode, boolean select, boolean isRotate) {
        // Clearing first makes repeated calls replace the panel's contents rather than append to
        // them; without it, labels from earlier calls would pile up.
        opLayout.clear();
        // Rotation takes priority over selection: when isRotate is true, both select and mode are
        // ignored. For example, (BLOCK, true, true) shows only the three rotate labels.
        if(isRotate) opDescriptionRotate();
        else if(select) {
            // While selecting, only BLOCK and COLOR have a description, so PARTS with select set
            // to true leaves the panel empty.
            if(mode == EditMode.Mode.BLOCK) opDescriptionChangeBlock();
            else if(mode == EditMode.Mode.COLOR) opDescriptionChangeColor();
        } else switch(mode) {
            // BLOCK and COLOR append the shared mirror, undo, redo and save labels after their
            // own. PARTS does not, so it shows only its four labels.
            case BLOCK: opDescriptionEdit(); opDescriptionGeneral(); break;
            case PARTS: opDescriptionPart(); break;
            case COLOR: opDescriptionColor(); opDescriptionGeneral(); break;
        }
    }
    
    /**
     * EDITモードの操作説明
     */
    private void opDescriptionEdit() {
        addLabel(StringManager.lang.editPlaceKey(keyConfig.place().getShortName()));
        addLabel(StringManager.lang.editRemoveKey(keyConfig.remove().getShortName()));
        addLabel(StringManager.lang.editChangeBlockKey(keyConfig.blockChange().getShortName()));
        addLabel(StringManager.lang.editRotateKey(keyConfig.rotate().getShortName()));
        addLabel(StringManager.lang.editPartKey(keyConfig.partMove().getShortName()));
        addLabel(StringManager.lang.editCopyKey(keyConfig.partCopy().getShortName()));
        addLabel(StringManager.lang.editRenameKey(keyConfig.rename().getShortName()));
        addLabel(StringManager.lang.editPickerKey(keyConfig.picker().getShortName()));
        addLabel(StringManager.lang.editColorModeKey(keyConfig.modeColor().getShortName()));
    }
    
    /**
     * PARTSモードの操作説明
     */
    private void opDescriptionPart() {
        addLabel(StringManager.lang.editPlaceKey(keyConfig.place().getShortName()));
        addLabel(StringManager.lang.editRemoveKey(keyConfig.remove().getShortName()));
        addLabel(StringManager.lang.editRotateKey(keyConfig.rotate().getShortName()));
        addLabel(StringManager.lang.editPartKey(keyConfig.partMove().getShortName()));
    }
    
    /**
     * COLORモードの操作説明
     */
    private void opDescriptionColor() {
        addLabel(StringManager.lang.editColorBlockKey(keyConfig.colorBlock().getShortName()));
        addLabel(StringManager.lang.editColorPartKey(keyConfig.colorPart().getShortName()));
        addLabel(StringManager.lang.editColorPickerKey(keyConfig.colorPicker().getShortName()));
        // The color change entry reuses the blockChange key, so in COLOR mode the same key is
        // described as changing the color instead of the block.
        addLabel(StringManager.lang.editChangeColorKey(keyConfig.blockChange().getShortName()));
        addLabel(StringManager.lang.editEditModeKey(keyConfig.modeEdit().getShortName()));
    }
    
    /**
     * ROTATE操作の操作説明
     */
    private void opDescriptionRotate() {
        // The wheel is passed as the literal text "MOUSE_WHEEL" rather than a KeyCode short name,
        // so it appears exactly as written.
        addLabel(StringManager.lang.editRotateKey("MOUSE_WHEEL"));
        addLabel(StringManager.lang.editRotateKey(OperationEvent.KeyCode.MOUSE_LEFT.getShortName()));
        addLabel(StringManager.lang.editRotateKey(OperationEvent.KeyCode.MOUSE_RIGHT.getShortName()));
    }
    
    /**
     * ブロックを選択する操作の操作説明
     */
    private void opDescriptionChangeBlock() {
        addLabel(StringManager.lang.editChangeBlockKey("MOUSE_WHEEL"));
        addLabel(StringManager.lang.editChangeBlockKey(OperationEvent.KeyCode.MOUSE_LEFT.getShortName()));
        addLabel(StringManager.lang.editChangeBlockKey(OperationEvent.KeyCode.MOUSE_RIGHT.getShortName()));
    }
    
    /**
     * 色を選択する操作の操作説明
     */
    private void opDescriptionChangeColor() {
        addLabel(StringManager.lang.editChangeColorKey("MOUSE_WHEEL"));
    }
    
    /**
     * 共通の操作説明
     */
    private void opDescriptionGeneral() {
        addLabel(StringManager.lang.editMirrorKey(keyConfig.mirror().getShortName()));
        addLabel(StringManager.lang.editUndoKey(keyConfig.undo().getShortName()));
        addLabel(StringManager.lang.editRedoKey(keyConfig.redo().getShortName()));
        addLabel(StringManager.lang.editSaveKey(keyConfig.save().getShortName()));
    }
    
    /**
     * 操作説明欄のラベルを追加
     * @param text 操作説明のラベル
     */
    private void addLabel(String text) {
        // Every update creates new Label objects with 30 and the UIDisplay; the labels from the
        // previous update are dropped by the clear, not reused.
        Label label = new Label(uiDisplay, 30);
        label.setText(text);
        opLayout.add(label);
    }
}
