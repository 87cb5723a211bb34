/*
 * Interns string literals into a static table and represents each literal at runtime as a number,
 * its index in that table. The public constructor appends the text and records the index. run
 * returns that index as the node's value, and get turns an index back into text. Clones reuse the
 * original index through the private constructor, so copying a node never adds a table entry.
 */
package net.talbenix.craftalos.program.node;

import java.util.ArrayList;
import java.util.List;

import net.talbenix.craftalos.compiler.MachineProgram.ProgramException;
import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.ui.core.DisplayInfo;

public class StringNode extends ProgramNode {
	
	/**
	 * Index into STRINGS; for example, the third literal created gets 2.
	 */
	private final int num;

	public StringNode(ProgramNode parent, int srcAt, String value) {
		super(parent, srcAt);
		// Reading the size before adding makes num the new entry's index. The table is shared by
		// all nodes and only grows, so equal texts get separate entries.
		this.num = STRINGS.size();
		STRINGS.add(value);
	}
	
	private StringNode(ProgramNode parent, int srcAt, int num) {
		super(parent, srcAt);
		this.num = num;
	}
	
	@Override
	public ProgramBlock convert(DisplayInfo display, ProgramMode editer) {
		return null;
	}

	@Override
	public Result run() throws ProgramException {
		return Result.getNormalResult(this.num);
	}

	@Override
	public ProgramNode clone(ProgramNode parent) {
		return (new StringNode(parent, this.getSrcAt(), this.num)).copy(this);
	}
	
	// shared string table; a node's value is its index here
	private static final List<String> STRINGS = new ArrayList<>();
	
	public static String get(int num) throws ProgramException {
		// Any number outside 0 to size-1, including negative ones, fails with an unknown-string
		// error at position -1.
		if (num < 0 || num >= STRINGS.size()) {
			throw new ProgramException(StringManager.lang.runtimeErrorUnknownString(num), -1);
		}
		return STRINGS.get(num);
	}

}
