/*
 * Tokenizes source text and hands the tokens to ProgramParser. It can fill a given top node, build
 * a new MachineProgram from the source and fill its top node, or return the flat statement list
 * that parseCopy yields.
 */
package net.talbenix.craftalos.program.compiler;

import java.util.List;

import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.program.node.TopNode;

public class ProgramCompiler {
	public static void compile(TopNode top, String src) throws CompileException {
		List<Token> list = Tokenizer.tokenize(src);
		ProgramParser.parse(list, top);
	}
	
	public static MachineProgram compile(String src) throws CompileException {
		MachineProgram result = new MachineProgram(src);
		compile(result.getTopNode(), src);
		return result;
	}
	
	public static List<ProgramNode> parseCopy(String src) throws CompileException {
		List<Token> list = Tokenizer.tokenize(src);
		return ProgramParser.parseCopy(list);
	}
}
