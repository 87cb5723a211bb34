package net.talbenix.craftalos.compiler;

import java.util.List;

import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.program.node.TopNode;

public class ProgramCompiler {

    /**
     * スクリプトをプログラムノードにコンパイルします。
     * @param program コンパイル先のプログラムノード
     * @param script スクリプト文字列
     * @throws CompileException コンパイルエラー
     */
    public static void compile(TopNode program, String script)
            throws CompileException {
        // The whole script is tokenized before parsing, so a tokenize error is raised before any
        // node is added to program.
        List<Token> list = Tokenizer.tokenize(script);
        ProgramParser.parse(list, program);
    }

    /**
     * スクリプトをマシンプログラムにコンパイルします。
     * @param script スクリプト文字列
     * @return コンパイルしたマシンプログラム
     * @throws CompileException コンパイルエラー
     */
    public static MachineProgram compile(String script)
            throws CompileException {
        // The machine program keeps the script text, and its own top node is then filled in place
        // by the overload above.
        MachineProgram program = new MachineProgram(script);
        compile(program.getTopNode(), script);
        return program;
    }

    /**
     * スクリプトを未コンパイルのプログラムノードにコンパイルします。
     * @param script スクリプト
     * @return プログラムノード
     * @throws CompileException コンパイルエラー
     */
    public static ProgramNode parseCopy(String script)
            throws CompileException {
        // The result is a single construct with no enclosing TopNode.
        List<Token> tokens = Tokenizer.tokenize(script);
        return ProgramParser.parseCopy(tokens);
    }
}
