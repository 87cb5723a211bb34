/*
 * Supplies the English text for the StringManager.LanguageString interface, one method per
 * message. Every method either returns a fixed literal or builds its text with String.format from
 * the arguments it receives. The class has no fields, so calls share no state, need no order and
 * give the same text for the same arguments. Because the class is package-private, only code in
 * this package can create it directly; other code reaches these strings through the interface
 * type.
 */
package net.talbenix.craftalos.lang;

class EnglishString implements StringManager.LanguageString {

    @Override
    public String generalOK() {
        return "OK";
    }

    @Override
    public String generalCancel() {
        return "Cancel";
    }

    @Override
    public String generalYes() {
        return "Yes";
    }

    @Override
    public String generalNo() {
        return "No";
    }

    @Override
    public String mapRestartNotAvailable() {
        return "Restart is forbidden";
    }

    @Override
    public String mapActionNotAvailable() {
        return "Action is not enabled at this map";
    }

    @Override
    public String modeEdit() {
        return "Edit";
    }

    @Override
    public String modeProgram() {
        return "Program";
    }

    @Override
    public String modeTest() {
        return "Test";
    }

    @Override
    public String modeGarage() {
        return "Garage";
    }

    @Override
    public String modeMission() {
        return "Mission";
    }

    @Override
    public String modeFree() {
        return "Free Play";
    }

    @Override
    public String modeSetting() {
        return "Settings";
    }

    @Override
    public String missionReward() {
        return "You earned reward of mission clear!";
    }

    /**
     * The result starts with a line break, so when it is appended after another message it begins
     * its own line. For example, "Drill" gives a new line reading - Machine "Drill". A null name
     * is printed as the word null, because that is how %s formats null.
     */
    @Override
    public String missionRewardMachine(String machine) {
        return String.format("\n- Machine \"%s\"", machine);
    }

    @Override
    public String machineErrorFloatingBlock() {
        return "There are some floating block(s)";
    }

    @Override
    public String machineErrorOutOfRange() {
        return "Machine is not in garage";
    }

    @Override
    public String machineErrorBlockInterfere() {
        return "There are some interfering block(s)";
    }

    @Override
    public String runtimeErrorVariableNotFound(String ident) {
        return String.format("[Runtime Error] Variable \"%s\" not found", ident);
    }

    @Override
    public String runtimeErrorArrayNotFound(String ident) {
        return String.format("[Runtime Error] Array \"%s\" not found", ident);
    }

    @Override
    public String runtimeErrorFunctionNotFound(String ident) {
        return String.format("[Runtime Error] Function \"%s\" not found", ident);
    }

    /**
     * The arguments arrive as index, ident, size, but the format uses them as ident, index, size,
     * so the name comes first in the text. For example, index 5, ident "a" and size 3 give: Array
     * "a" out of range : 5 out of 3.
     */
    @Override
    public String runtimeErrorArrayOutOfRange(int index, String ident, int size) {
        return String.format("[Runtime Error] Array \"%s\" out of range : %d out of %d", ident, index, size);
    }

    /**
     * The number printed is the size argument, which is the count of arguments the function needs.
     * For example, ident "f" and size 2 give: Function "f" requires 2 arguments.
     */
    @Override
    public String runtimeErrorFunctionArgumentNum(String ident, int size) {
        return String.format("[Runtime Error] Function \"%s\" requires %d arguments", ident, size);
    }

    @Override
    public String runtimeErrorCannotAssign() {
        return "[Runtime Error] Invalid assignment";
    }

    @Override
    public String runtimeErrorUnknownString(int addr) {
        return String.format("[Runtime Error] StringID %d is undefined", addr);
    }

    @Override
    public String runtimeErrorUnknownBlockId(int num) {
        return String.format("[Runtime Error] BlockID %d is undefined", num);
    }

    @Override
    public String runtimeErrorUnknownKeyCode(int num) {
        return String.format("[Runtime Error] KeyCode %d is undefined", num);
    }

    /**
     * Each of the three values is rounded to two decimals by %.2f. For example, 3.14159 with a
     * range of 0 to 10 gives: value 3.14 is out of range [0.00, 10.00]. String.format without a
     * Locale uses the default locale, so the decimal separator can be a comma on some systems.
     */
    @Override
    public String runtimeErrorValueOutOfRange(double value, double min, double max) {
        return String.format("[Runtime Error] value %.2f is out of range [%.2f, %.2f]", value, min, max);
    }

    /**
     * The embedded line break splits the message over two lines: the problem first, then what to
     * do about it.
     */
    @Override
    public String clientMachineNotSelected() {
        return "Machine is not selected\nSelect machine in garage";
    }

    @Override
    public String clientFailedToConnect() {
        return "Failed to connect to server";
    }

    @Override
    public String clientFailedToJoin() {
        return "Failed to join to server";
    }

    @Override
    public String clientDisconnectedFromServer() {
        return "Disconnected from server";
    }

    @Override
    public String clientRetryMessage() {
        return "Do you want to retry this mission?";
    }

    @Override
    public String clientRetry() {
        return "Retry";
    }

    @Override
    public String clientGiveUp() {
        return "Give Up";
    }

    /**
     * This method and the other key-label methods below all follow the same pattern, "Label :
     * key", with the given key text put after the colon. For example, "F" gives Flip : F. A null
     * key prints as null.
     */
    @Override
    public String clientFlipKey(String key) {
        return String.format("Flip : %s", key);
    }

    @Override
    public String clientRestartKey(String key) {
        return String.format("Restart : %s", key);
    }

    @Override
    public String clientActionKey(String key) {
        return String.format("Action : %s", key);
    }

    @Override
    public String editFailedToLoadMachine() {
        return "Failed to load a machine";
    }

    @Override
    public String editMachineProblem(String message) {
        return String.format("Problem in machine : %s", message);
    }

    @Override
    public String editModelSaved() {
        return "Machine saved";
    }

    @Override
    public String editSaveKey(String key) {
        return String.format("Save : %s", key);
    }

    @Override
    public String editPlaceKey(String key) {
        return String.format("Place : %s", key);
    }

    @Override
    public String editRemoveKey(String key) {
        return String.format("Remove : %s", key);
    }

    @Override
    public String editChangeKey(String key) {
        return String.format("Change : %s", key);
    }

    @Override
    public String editRotateKey(String key) {
        return String.format("Rotate : %s", key);
    }

    @Override
    public String editCopyKey(String key) {
        return String.format("Duplicate : %s", key);
    }

    @Override
    public String editPartKey(String key) {
        return String.format("Move Part : %s", key);
    }

    @Override
    public String editEditModeKey(String key) {
        return String.format("Edit Mode : %s", key);
    }

    @Override
    public String editColorModeKey(String key) {
        return String.format("Color Mode : %s", key);
    }

    @Override
    public String editUndoKey(String key) {
        return String.format("Undo : %s", key);
    }

    @Override
    public String editRedoKey(String key) {
        return String.format("Redo : %s", key);
    }

    @Override
    public String editRenameKey(String key) {
        return String.format("Rename Block : %s", key);
    }

    @Override
    public String programProgramSaved() {
        return "Program saved";
    }

    /**
     * This gives exactly the same text as programLoadError, so a save failure and a load failure
     * cannot be told apart from the message alone.
     */
    @Override
    public String programCannotSave(String message) {
        return String.format("Program contains error : %s", message);
    }

    @Override
    public String programLoadError(String message) {
        return String.format("Program contains error : %s", message);
    }

    @Override
    public String programCategoryOutput() {
        return "Output";
    }

    @Override
    public String programCategoryInput() {
        return "Input";
    }

    @Override
    public String programCategoryControl() {
        return "Control";
    }

    @Override
    public String programCategoryCalculation() {
        return "Calculation";
    }

    @Override
    public String programCategoryVariable() {
        return "Variable";
    }

    @Override
    public String programCategoryFunction() {
        return "Function";
    }

    @Override
    public String programCategoryOther() {
        return "Other";
    }

    @Override
    public String programBlockMain() {
        return "when program called";
    }

    /**
     * The program-block texts from here down are plain literals with $ tokens such as $4f and $8s.
     * They are returned unchanged; nothing in this class fills the tokens in.
     */
    @Override
    public String programBlockAnd() {
        return "$4f and $4f";
    }

    @Override
    public String programBlockOr() {
        return "$4f or $4f";
    }

    @Override
    public String programBlockNot() {
        return "not $4f";
    }

    @Override
    public String programBlockEq() {
        return "$4f equals $4f";
    }

    @Override
    public String programBlockNeq() {
        return "$4f not equals $4f";
    }

    @Override
    public String programBlockLs() {
        return "$4f less than $4f";
    }

    @Override
    public String programBlockLse() {
        return "$4f less than or equals $4f";
    }

    @Override
    public String programBlockVar() {
        return "value of $8s";
    }

    @Override
    public String programBlockVarDec() {
        return "declare variable $8s";
    }

    @Override
    public String programBlockVarDecSet() {
        return "declare variable $8s and set to $4f";
    }

    @Override
    public String programBlockVarSet() {
        return "set $8s to $4f";
    }

    @Override
    public String programBlockAry() {
        return "value of $8s at $2d";
    }

    @Override
    public String programBlockAryDec() {
        return "declare array $8s by size of $2d";
    }

    @Override
    public String programBlockArySet() {
        return "set $8s at $2d to $4f";
    }

    @Override
    public String programBlockIf() {
        return "if $4f then";
    }

    @Override
    public String programBlockElse() {
        return "else";
    }

    @Override
    public String programBlockWhile() {
        return "loop while $4f";
    }

    /**
     * String.format only acts on % specifiers. So the $8s and $2n tokens pass through as they are,
     * and the only substitution is args, appended directly after "arguments" with no space added.
     * For example, args " (x, y)" gives declare function $8s with $2n arguments (x, y).
     */
    @Override
    public String programBlockFunDec(String args) {
        return String.format("declare function $8s with $2n arguments%s", args);
    }

    @Override
    public String programBlockFunReturn() {
        return "return $4f and quit function";
    }

    /**
     * This no-argument version is used when a call has no argument list. Its text has no trailing
     * "with".
     */
    @Override
    public String programBlockFun() {
        return "call function $8s";
    }

    /**
     * This overload adds the args text after "with", while the $8s token is left in place. For
     * example, "1, 2" gives call function $8s with 1, 2.
     */
    @Override
    public String programBlockFun(String args) {
        return String.format("call function $8s with %s", args);
    }

    @Override
    public String programBlockFSet() {
        return "set block $8s to $4f";
    }

    @Override
    public String programBlockFGet() {
        return "get value from block $8s";
    }

    @Override
    public String programBlockFKey() {
        return "$7s being pressed";
    }

    @Override
    public String programBlockFKeyDown() {
        return "$7s pressed";
    }

    @Override
    public String programBlockInclude() {
        return "include file $12s";
    }

    /**
     * The limit is printed as a whole number. For example, max 500 gives Too Heavy! (weight >
     * 500).
     */
    @Override
    public String serverMachineTooHeavy(int max) {
        return String.format("Too Heavy! (weight > %d)", max);
    }

    @Override
    public String titleCannotConnectToServer() {
        return "Cannot connect to server";
    }

    @Override
    public String titleDuplicate() {
        return "Duplicate";
    }

    @Override
    public String titleDelete() {
        return "Delete";
    }

    @Override
    public String titleDeleteConfirm() {
        return "Do you really want to delete?";
    }

    @Override
    public String titleRename() {
        return "Rename";
    }

    /**
     * This returns a path rather than display text. It starts and ends with a slash, so a file
     * name can be appended directly to it.
     */
    @Override
    public String titleMenuPath() {
        return "/net/talbenix/craftalos/system/title/menu/";
    }

    /**
     * This is a path like titleMenuPath, but under the game package instead of the title package.
     * It also ends with a slash, so a file name can be appended.
     */
    @Override
    public String gameMenuPath() {
        return "/net/talbenix/craftalos/game/system/menu/";
    }

    @Override
    public String sampleOverwrite() {
        return "Sample machine cannot be overwritten";
    }

    @Override
    public String titleNewMachine() {
        return "Create New Machine";
    }

    @Override
    public String titleTutorialRemains() {
        return "There is unachieved tutorial mission";
    }

    @Override
    public String titleTutorialShow() {
        return "Show Mission";
    }

    @Override
    public String titleTutorialSkip() {
        return "Ignore";
    }

    /**
     * The line break splits the message: the first line says the tutorials are done, and the
     * second line lists what the player can do next.
     */
    @Override
    public String titleTutorialComplete() {
        return "You completed all tutorials!\nNow you are freedom. You can make machine or play mission or etc...";
    }

    @Override
    public String titleQuit() {
        return "Quit Game";
    }

    @Override
    public String titleQuitMessage() {
        return "Quit Game?";
    }

    @Override
    public String titleRoomNotFound() {
        return "Room not found";
    }

    @Override
    public String titleRoomListFailed() {
        return "Failed to get the list";
    }

    @Override
    public String settingRestartToLoad() {
        return "Reload the game to apply settings";
    }

    /**
     * Esc is named in the prompt as the way to cancel.
     */
    @Override
    public String settingPressKey() {
        return "Press key (Esc to cancel)";
    }

    /**
     * These room labels are separate literals for each choice: the two modes, the three aircraft
     * levels, public or private, and damage on or off.
     */
    @Override
    public String roomModeStroll() {
        return "Stroll";
    }

    @Override
    public String roomModeBattle() {
        return "Battle";
    }

    @Override
    public String roomAircraftRecommended() {
        return "Recommended";
    }

    @Override
    public String roomAircraftNeutral() {
        return "Neutral";
    }

    @Override
    public String roomAircraftNotRecommended() {
        return "Not Recommended";
    }

    @Override
    public String roomPublic() {
        return "Public";
    }

    @Override
    public String roomPrivate() {
        return "Private";
    }

    /**
     * The damage on and off labels are the general words "Enable" and "Disable", with no mention
     * of damage in the text itself.
     */
    @Override
    public String roomDamageEnable() {
        return "Enable";
    }

    @Override
    public String roomDamageDisable() {
        return "Disable";
    }
}
