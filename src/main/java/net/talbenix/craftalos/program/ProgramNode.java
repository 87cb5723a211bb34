/*
 * Base of the executable program tree, where each node keeps its parent and its source position.
 * run evaluates a node to a Result. clone builds a deep copy under a new parent by filling a fresh
 * node through copy. Variable, array and function lookups climb the parent chain until a declaring
 * node answers, and they fail at the root with a ProgramException at the caller's source position.
 */
package net.talbenix.craftalos.program;

import net.talbenix.craftalos.compiler.MachineProgram;
import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.program.node.AryDecNode;
import net.talbenix.craftalos.program.node.FunDecNode;
import net.talbenix.craftalos.program.node.VarDecNode;
import net.talbenix.craftalos.system.program.ProgramBlockConvertible;

public abstract class ProgramNode implements ProgramBlockConvertible {

	/**
	 * 式評価結果
	 * あるノードでreturn文が呼ばれる時、isReturnがtrueになる
	 */
	public static final class Result {

		/**
		 * Holds a value and whether a return statement ended evaluation; NaN is stored as 0.0, so
		 * 0.0/0.0 in a DivNode yields 0.
		 */
		private final boolean isReturn;
		private final double value;

		private Result(boolean isReturn, double value) {
			this.isReturn = isReturn;
			if (!Double.isNaN(value)) {
				this.value = value;
			} else {
				this.value = 0.0;
			}
		}

		/**
		 * Return results propagate through BlockNode.run, which stops at the first one.
		 */
		public static Result getReturnResult(double value) {
			return new Result(true, value);
		}

		public static Result getNormalResult(double value) {
			return new Result(false, value);
		}

		public boolean isReturn() {
			return isReturn;
		}

		public double getValue() {
			return value;
		}

	}

	private final ProgramNode parent;
	/**
	 * Start position in the program, attached to runtime errors.
	 */
	private final int srcAt;

	protected ProgramNode(ProgramNode parent, int srcAt) {
		this.parent = parent;
		this.srcAt = srcAt;
	}

	/**
	 * インスタンスの生成元を返します
	 * @return 親
	 */
	protected final ProgramNode getParent() {
		return parent;
	}

	/**
	 * プログラム内での対応開始位置を返します
	 * @return プログラム内での対応開始位置
	 */
	public int getSrcAt() {
		return srcAt;
	}

	/**
	 * インスタンスが持つVariableDecNodeのうちidentが一致するインスタンスを返します
	 * identに対応したVariableDecがない場合、親のVariableDecを返します
	 *
	 * @param ident VariableDecNodeを取得したい変数名
	 * @return 最初に見つかったVariableDecNodeインスタンス
	 * @throws ProgramException identに対応したVariableDecNodeが存在しない場合
	 */
	public VarDecNode getVariable(String ident, int srcAt) throws MachineProgram.ProgramException {
		// Base case: the root knows no variables, and scope nodes such as BlockNode override this
		// and fall back here.
		if (parent == null) {
			throw new MachineProgram.ProgramException(StringManager.lang.runtimeErrorVariableNotFound(ident),
					srcAt);
		} else {
			return parent.getVariable(ident, srcAt);
		}
	}

	/**
	 * インスタンスが持つArrayDecNodeのうちidentが一致するインスタンスを返します
	 * identに対応したArrayDecがない場合、親のArrayDecを返します
	 *
	 * @param ident ArrayDecNodeを取得したい変数名
	 * @return 最初に見つかったArrayDecNodeインスタンス
	 * @throws ProgramException identに対応したArrayDecNodeが存在しない場合
	 */
	protected AryDecNode getArray(String ident, int srcAt) throws MachineProgram.ProgramException {
		if (parent == null) {
			throw new MachineProgram.ProgramException(StringManager.lang.runtimeErrorArrayNotFound(ident), srcAt);
		} else {
			return parent.getArray(ident, srcAt);
		}
	}

	/**
	 * インスタンスが持つFuncitonDecNodeのうちidentが一致するインスタンスを返します
	 * identに対応したFunctionDecNodeがない場合、親のFunctionDecNodeを返します
	 *
	 * @param ident FuncitonDecNodeを取得したい関数名
	 * @return 最初に見つかったFunctionDecNodeインスタンス
	 * @throws ProgramException identに対応したFunctionDecNodeが存在しない場合
	 */
	protected FunDecNode getFunction(String ident, int srcAt) throws MachineProgram.ProgramException {
		if (parent == null) {
			throw new MachineProgram.ProgramException(StringManager.lang.runtimeErrorFunctionNotFound(ident),
					srcAt);
		} else {
			return parent.getFunction(ident, srcAt);
		}
	}

	/**
	 * ノードの内部的な処理を行います
	 * 滞りなく行われれば、式結果が返されます
	 * return文が呼ばれれば、以降の実行を中断しisReturnがtrueの結果を返します
	 * エラーが発生すれば、ProgramExceptionを投げます
	 *
	 * @return 式結果
	 * @throws ProgramException プログラム中でエラーが発生した場合
	 */
	public abstract Result run() throws MachineProgram.ProgramException;

	/**
	 * Returns a deep copy placed under parent; subclasses create a fresh node and pass it through
	 * copy.
	 */
	public abstract ProgramNode clone(ProgramNode parent);

	/**
	 * 状態をコピーします
	 * @param original コピーしたいノード
	 * @return このインスタンス
	 */
	protected ProgramNode copy(ProgramNode original) {
		// The default copies nothing; subclasses call super.copy and then copy their own children.
		return this;
	}

}
