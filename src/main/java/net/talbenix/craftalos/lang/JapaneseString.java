/*
 * Supplies the Japanese text for the game's user-facing messages by implementing
 * StringManager.LanguageString. Every method either returns a fixed literal or fills parameters
 * into a fixed pattern with String.format. The class has no fields and keeps no state, so calls
 * can come in any order and any number of times. The program-block templates keep their
 * dollar-sign tokens as plain text, because the code here never interprets them.
 */
package net.talbenix.craftalos.lang;

/**
 * The class is package-private, so only code in this package can create it. Other code reaches it
 * through the LanguageString interface.
 */
class JapaneseString implements StringManager.LanguageString{
	
	@Override
	public String generalOK(){return "OK";}
	@Override
	public String generalCancel(){return "キャンセル";}
	@Override
	public String generalYes(){return "はい";}
	@Override
	public String generalNo(){return "いいえ";}
	@Override
	public String mapRestartNotAvailable(){return "リスタートは禁止されています";}
	@Override
	public String mapActionNotAvailable(){return "このマップでは無効です";}
	@Override
	public String modeEdit(){return "組み立て";}
	@Override
	public String modeProgram(){return "プログラム";}
	@Override
	public String modeTest(){return "テスト";}
	@Override
	public String modeGarage(){return "ガレージ";}
	@Override
	public String modeMission(){return "ミッション";}
	@Override
	public String modeFree(){return "フリープレイ";}
	@Override
	public String modeSetting(){return "設定";}
	
	@Override
	public String missionReward(){return "ミッションの達成報酬を獲得しました";}
	/**
	 * The pattern starts with "\n- ". Each result therefore begins on its own bulleted line when
	 * it is appended after other text. For example, machine "Alpha" gives a line break followed by
	 * - 機体 "Alpha".
	 */
	@Override
	public String missionRewardMachine(String machine){return String.format("\n- 機体 \"%s\"", machine);}
	@Override
	public String machineErrorFloatingBlock(){return "繋がっていないブロックがあります";}
	@Override
	public String machineErrorOutOfRange(){return "機体が組み立てエリアからはみ出しています";}
	@Override
	public String machineErrorBlockInterfere(){return "重なっているブロックがあります";}
	/**
	 * The identifier is placed verbatim between Japanese corner brackets. The matching array and
	 * function messages below follow the same pattern.
	 */
	@Override
	public String runtimeErrorVariableNotFound(String ident){return String.format("[実行時エラー] 変数「%s」が見つかりません", ident);}
	@Override
	public String runtimeErrorArrayNotFound(String ident){return String.format("[実行時エラー] 配列「%s」が見つかりません", ident);}
	@Override
	public String runtimeErrorFunctionNotFound(String ident){return String.format("[実行時エラー] 関数「%s」が見つかりません", ident);}
	@Override
	public String runtimeErrorArrayOutOfRange(int index, String ident, int size){
		// The format arguments are passed as index, size, ident, not in parameter order, because
		// the Japanese sentence names the size before the array name. For example, index 5, ident
		// "a" and size 3 give "[実行時エラー] 5は大きさ3の配列「a」の範囲外です".
		return String.format("[実行時エラー] %dは大きさ%dの配列「%s」の範囲外です", index, size, ident);
	}
	@Override
	public String runtimeErrorFunctionArgumentNum(String ident, int size){
		// Here size is the number of arguments the function requires. For example, ident "f" with
		// size 2 reads as "function f needs 2 arguments".
		return String.format("[実行時エラー] 関数「%s」は%d個の引数を必要とします", ident, size);
	}
	@Override
	public String runtimeErrorCannotAssign(){return "[実行時エラー] 不正な代入です";}
	@Override
	public String runtimeErrorUnknownString(int addr){return String.format("[実行時エラー] StringID %d は未定義です", addr);}
	@Override
	public String runtimeErrorUnknownBlockId(int num){return String.format("[実行時エラー] BlockID %d は未定義です", num);}
	@Override
	public String runtimeErrorUnknownKeyCode(int num){return String.format("[実行時エラー] KeyCode %d は未定義です", num);}
	@Override
	public String runtimeErrorValueOutOfRange(double value, double min, double max){
		// Each number is rounded to two decimals. String.format without a Locale uses the default
		// format locale, so the decimal separator can vary. For example, value 12.5, min 0 and max
		// 10 give "12.50 は [0.00, 10.00] の範囲外です" in a locale that uses a dot.
		return String.format("[実行時エラー] %.2f は [%.2f, %.2f] の範囲外です", value, min, max);
	}
	
	@Override
	public String clientMachineNotSelected(){return "機体が選択されていません\nガレージで機体を選択してください";}
	@Override
	public String clientFailedToConnect(){return "サーバーへの接続に失敗しました";}
	@Override
	public String clientFailedToJoin(){return "サーバーへの参加に失敗しました";}
	@Override
	public String clientDisconnectedFromServer(){return "サーバーから切断されました";}
	@Override
	public String clientRetryMessage(){return "このミッションに再挑戦しますか？";}
	@Override
	public String clientRetry(){return "再挑戦";}
	@Override
	public String clientGiveUp(){return "出撃前に戻る";}
	@Override
	public String clientFlipKey(String key){return String.format("起き上がる : %s", key);}
	@Override
	public String clientRestartKey(String key){return String.format("リスタート : %s", key);}
	@Override
	public String clientActionKey(String key){return String.format("アクション : %s", key);}
	
	@Override
	public String editFailedToLoadMachine(){return "機体の読み込みに失敗しました";}
	/**
	 * The message is appended after " : " without any change.
	 */
	@Override
	public String editMachineProblem(String message){return String.format("機体に問題があります : %s", message);}
	@Override
	public String editModelSaved(){return "機体を保存しました";}
	@Override
	public String editSaveKey(String key){return String.format("保存 : %s", key);}
	@Override
	public String editPlaceKey(String key){return String.format("置く : %s", key);}
	@Override
	public String editRemoveKey(String key){return String.format("消す : %s", key);}
	@Override
	public String editChangeKey(String key){return String.format("ブロック変更 : %s", key);}
	@Override
	public String editRotateKey(String key){return String.format("回転 : %s", key);}
	@Override
	public String editCopyKey(String key){return String.format("パーツ複製 : %s", key);}
	@Override
	public String editPartKey(String key){return String.format("パーツ移動 : %s", key);}
	@Override
	public String editEditModeKey(String key){return String.format("編集モード : %s", key);}
	@Override
	public String editColorModeKey(String key){return String.format("色モード : %s", key);}
	@Override
	public String editUndoKey(String key){return String.format("元に戻す : %s", key);}
	@Override
	public String editRedoKey(String key){return String.format("やり直す : %s", key);}
	@Override
	public String editRenameKey(String key){return String.format("ブロック名変更 : %s", key);}
	
	@Override
	public String programProgramSaved(){return "プログラムを保存しました";}
	/**
	 * The message is appended after the fixed text. This text says saving is refused because
	 * errors remain.
	 */
	@Override
	public String programCannotSave(String message){return String.format("エラーが残っているため保存できません : %s", message);}
	@Override
	public String programLoadError(String message){return String.format("エラーのあるプログラムを読み込みました : %s", message);}
	@Override
	public String programCategoryOutput(){return "動き";}
	@Override
	public String programCategoryInput(){return "調べる";}
	@Override
	public String programCategoryControl(){return "制御";}
	@Override
	public String programCategoryCalculation(){return "計算";}
	@Override
	public String programCategoryVariable(){return "変数";}
	@Override
	public String programCategoryFunction(){return "関数";}
	@Override
	public String programCategoryOther(){return "その他";}
	@Override
	public String programBlockMain(){return "プログラムが呼ばれたとき";}
	/**
	 * The templates from here down are returned as literals and are never passed through
	 * String.format. Their dollar-sign tokens therefore reach the caller untouched.
	 */
	@Override
	public String programBlockAnd(){return "$4f かつ $4f";}
	@Override
	public String programBlockOr(){return "$4f または $4f";}
	@Override
	public String programBlockNot(){return "$4f ではない";}
	@Override
	public String programBlockEq(){return "$4f と $4f が等しい";}
	@Override
	public String programBlockNeq(){return "$4f と $4f が等しくない";}
	@Override
	public String programBlockLs(){return "$4f が $4f 未満";}
	@Override
	public String programBlockLse(){return "$4f が $4f 以下";}
	@Override
	public String programBlockVar(){return "$8s の値";}
	@Override
	public String programBlockVarDec(){return "変数 $8s を作成";}
	@Override
	public String programBlockVarDecSet(){return "変数 $8s を作成し、値に $4f を設定";}
	@Override
	public String programBlockVarSet(){return "変数 $8s の値を $4f に設定";}
	@Override
	public String programBlockAry(){return "$8s の $2d 番目の値";}
	@Override
	public String programBlockAryDec(){return "配列 $8s を要素数 $2d 個で作成";}
	@Override
	public String programBlockArySet(){return "$8s の $2d 番目の値を $4f に設定";}
	@Override
	public String programBlockIf(){return "もし $4f なら";}
	@Override
	public String programBlockElse(){return "でなければ";}
	@Override
	public String programBlockWhile(){return "$4f の間くり返す";}
	@Override
	public String programBlockFunDec(String args){
		// String.format replaces only the %s with args. The $8s and $2n sequences are not format
		// specifiers, so they stay in the result. args is placed directly before で with no
		// separator added.
		return String.format("関数 $8s を $2n 個の引数%sで宣言", args);
	}
	@Override
	public String programBlockFunReturn(){return "$4f を返して関数を終了";}
	@Override
	public String programBlockFun(){return "関数 $8s を呼ぶ";}
	/**
	 * This overload takes the argument text and inserts it directly before で. The no-argument
	 * version above returns the template without it.
	 */
	@Override
	public String programBlockFun(String args){return String.format("関数 $8s を引数 %sで呼ぶ", args);}
	@Override
	public String programBlockFSet(){return "ブロック $8s に $4f を設定";}
	@Override
	public String programBlockFGet(){return "ブロック $8s の状態";}
	@Override
	public String programBlockFKey(){return "$7s が押されている";}
	@Override
	public String programBlockFKeyDown(){return "$7s が押された";}
	@Override
	public String programBlockInclude(){return "ファイル $12s を読み込み";}
	
	/**
	 * The "g" unit is fixed in the text, so max is shown as a number of grams. For example, 500
	 * gives "重量制限の500gを超えています".
	 */
	@Override
	public String serverMachineTooHeavy(int max){return String.format("重量制限の%dgを超えています", max);}
	
	@Override
	public String titleCannotConnectToServer(){return "サーバーに接続できません";}
	@Override
	public String titleDuplicate(){return "複製";}
	@Override
	public String titleDelete(){return "削除";}
	@Override
	public String titleDeleteConfirm(){return "機体を削除しますか？";}
	@Override
	public String titleRename(){return "名前の変更";}
	
	/**
	 * Both menu paths begin and end with a slash. Anything appended to them must be a bare name,
	 * or the separator will be doubled.
	 */
	@Override
	public String titleMenuPath(){return "/net/talbenix/craftalos/system/title/menu_jp/";}
	@Override
	public String gameMenuPath(){return "/net/talbenix/craftalos/game/system/menu_jp/";}
	@Override
	public String sampleOverwrite(){return "サンプル機体は上書きできません";}
	@Override
	public String titleNewMachine(){return "新しい機体を作成";}
	@Override
	public String titleTutorialRemains(){return "未完了のチュートリアルミッションがあります";}
	@Override
	public String titleTutorialShow(){return "ミッションを表示";}
	@Override
	public String titleTutorialSkip(){return "無視";}
	@Override
	public String titleTutorialComplete(){
		// The two literals are joined with "+" into one string. The "\n" makes the congratulation
		// and the follow-up suggestion appear on separate lines.
		return "全てのチュートリアルミッションを完了しました!\n" +
				"ここからは「機体を作成する」、「ミッションに挑戦する」など自由にお楽しみください。";
	}
	@Override
	public String titleQuit(){return "ゲーム終了";}
	@Override
	public String titleQuitMessage(){return "ゲームを終了しますか？";}
	
	@Override
	public String titleRoomNotFound(){return "条件に合うルームは作成されていません";}
	@Override
	public String titleRoomListFailed(){return "リストの取得に失敗しました";}
	
	@Override
	public String settingRestartToLoad(){return "設定の反映のため、ゲームの再読み込みを行います";}
	/**
	 * The prompt names Esc as the cancel key in plain text. If the cancel key changes, this text
	 * must be changed to match.
	 */
	@Override
	public String settingPressKey(){return "キーを押してください (Escでキャンセル)";}
	
	@Override
	public String roomModeStroll(){return "散策";}
	@Override
	public String roomModeBattle(){return "戦闘";}
	@Override
	public String roomAircraftRecommended(){return "推奨";}
	@Override
	public String roomAircraftNeutral(){return "気にしない";}
	@Override
	public String roomAircraftNotRecommended(){return "非推奨";}
	@Override
	public String roomPublic(){return "公開";}
	@Override
	public String roomPrivate(){return "非公開";}
	@Override
	public String roomDamageEnable(){return "有効";}
	@Override
	public String roomDamageDisable(){return "無効";}
	
}
