/*
 * Holds the one language-specific string table the game uses. StringManager keeps it in a static
 * field, and loadLang fills that field from the configuration. The nested LanguageString interface
 * lists every piece of user-facing text, from dialog buttons to editor key hints and runtime
 * errors, as one method each. Callers read text through StringManager.lang, as MapBuilder's
 * default program does, so loadLang has to run before any such read.
 */
package net.talbenix.craftalos.lang;

import java.util.Locale;

import net.talbenix.craftalos.CraftalosConfig;

public class StringManager {

	/**
	 * Shared by all callers. It stays null until loadLang runs, and each later call to loadLang
	 * replaces it.
	 */
	public static LanguageString lang;

	/**
	 * Picks JapaneseString only when the configured language code equals the code of
	 * Locale.JAPANESE. Any other value, including a full tag such as "ja_JP", gets EnglishString.
	 */
	public static void loadLang(CraftalosConfig config) {
		lang = config.getLanguage().equals(Locale.JAPANESE.getLanguage()) ? new JapaneseString() : new EnglishString();
	}

	/**
	 * Gives each message its own method rather than a key lookup, so a new message needs one
	 * method in every implementation. Methods that take parameters receive the details their
	 * message reports.
	 */
	public interface LanguageString {

		String generalOK();

		String generalCancel();

		String generalYes();

		String generalNo();

		String mapRestartNotAvailable();

		String mapActionNotAvailable();

		String titleMenuPath();

		String gameMenuPath();

		String modeEdit();

		String modeProgram();

		String modeTest();

		String modeGarage();

		String modeMission();

		String modeFree();

		String modeSetting();

		String missionReward();

		String missionRewardMachine(String createAt);

		String machineErrorFloatingBlock();

		String machineErrorOutOfRange();

		String machineErrorBlockInterfere();

		String runtimeErrorVariableNotFound(String name);

		String runtimeErrorArrayNotFound(String name);

		String runtimeErrorFunctionNotFound(String name);

		/**
		 * Receives the offending index, the array name and the array's length.
		 */
		String runtimeErrorArrayOutOfRange(int i, String name, int length);

		String runtimeErrorFunctionArgumentNum(String name, int i);

		String runtimeErrorCannotAssign();

		String runtimeErrorUnknownString(int id);

		String runtimeErrorUnknownBlockId(int id);

		String runtimeErrorUnknownKeyCode(int code);

		/**
		 * Receives the value that was rejected and the two bounds of the allowed range.
		 */
		String runtimeErrorValueOutOfRange(double value, double left, double right);

		String clientMachineNotSelected();

		String clientFailedToConnect();

		String clientFailedToJoin();

		String clientDisconnectedFromServer();

		String clientRetryMessage();

		String clientRetry();

		String clientGiveUp();

		String clientFlipKey(String str);

		String clientRestartKey(String str);

		String clientActionKey(String str);

		String editFailedToLoadMachine();

		String editMachineProblem(String str);

		String editModelSaved();

		String editSaveKey(String str);

		String editPlaceKey(String str);

		String editRemoveKey(String str);

		String editChangeKey(String str);

		String editRotateKey(String str);

		String editCopyKey(String str);

		String editPartKey(String str);

		String editEditModeKey(String str);

		String editColorModeKey(String str);

		String editUndoKey(String str);

		String editRedoKey(String str);

		String editRenameKey(String str);

		String programProgramSaved();

		String programCannotSave(String str);

		String programLoadError(String str);

		String programCategoryOutput();

		String programCategoryInput();

		String programCategoryControl();

		String programCategoryCalculation();

		String programCategoryVariable();

		String programCategoryFunction();

		String programCategoryOther();

		String programBlockMain();

		String programBlockAnd();

		String programBlockOr();

		String programBlockNot();

		String programBlockEq();

		String programBlockNeq();

		String programBlockLs();

		String programBlockLse();

		String programBlockVar();

		String programBlockVarDec();

		String programBlockVarDecSet();

		String programBlockVarSet();

		String programBlockAry();

		String programBlockAryDec();

		String programBlockArySet();

		String programBlockIf();

		String programBlockElse();

		String programBlockWhile();

		String programBlockFunDec(String name);

		String programBlockFunReturn();

		/**
		 * Overloaded: this form takes no argument, and the one below takes a function name.
		 */
		String programBlockFun();

		String programBlockFun(String name);

		String programBlockFSet();

		String programBlockFGet();

		String programBlockFKey();

		String programBlockFKeyDown();

		String programBlockInclude();

		String sampleOverwrite();

		String serverMachineTooHeavy(int weight);

		String titleCannotConnectToServer();

		String titleDuplicate();

		String titleDelete();

		String titleDeleteConfirm();

		String titleRename();

		String titleNewMachine();

		String titleTutorialRemains();

		String titleTutorialShow();

		String titleTutorialSkip();

		String titleTutorialComplete();

		String titleQuit();

		String titleQuitMessage();

		String titleRoomNotFound();

		String titleRoomListFailed();

		String settingRestartToLoad();

		String settingPressKey();

		String roomModeStroll();

		String roomModeBattle();

		String roomAircraftRecommended();

		String roomAircraftNeutral();

		String roomAircraftNotRecommended();

		String roomPublic();

		String roomPrivate();

		String roomDamageEnable();

		String roomDamageDisable();

	}

}
