/*
 * A braced sequence of statements that also acts as a scope. addChild records variable and array
 * declarations by name, and run executes the children in order until one returns. convert flattens
 * the children into editor blocks and wraps nested blocks in linked open and close blocks.
 */
package net.talbenix.craftalos.program.node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talbenix.craftalos.compiler.MachineProgram;
import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.craftalos.system.program.block.BlockCloseBlock;
import net.talbenix.craftalos.system.program.block.BlockOpenBlock;
import net.talbenix.ui.core.DisplayInfo;

/**
 * {}で囲われた処理単位を表現するノード
 */
public class BlockNode extends ProgramNode {

	private List<ProgramNode> children;
	private Map<String, VarDecNode> variables;
	private Map<String, AryDecNode> arrays;

	public BlockNode(ProgramNode parent, int srcAt) {
		super(parent, srcAt);
		children = new ArrayList<>();
		variables = new HashMap<>();
		arrays = new HashMap<>();
	}

	/**
	 * A later declaration with the same name replaces the earlier one in the lookup map, while
	 * both stay in children.
	 */
	public void addChild(ProgramNode child) {
		children.add(child);
		if (child instanceof VarDecNode) {
			VarDecNode node = (VarDecNode) child;
			variables.put(node.getIdent(), node);
		}
		if (child instanceof AryDecNode) {
			AryDecNode node = (AryDecNode) child;
			arrays.put(node.getIdent(), node);
		}
	}

	@Override
	public Result run() throws MachineProgram.ProgramException {
		for (ProgramNode n : children) {
			Result result = n.run();
			// Passes the return result up unchanged so enclosing blocks stop too; otherwise the
			// block evaluates to 0.
			if (result.isReturn()) {
				return result;
			}
		}
		return Result.getNormalResult(0);
	}

	@Override
	public BlockNode clone(ProgramNode parent) {
		return new BlockNode(parent, getSrcAt()).copy(this);
	}

	@Override
	protected BlockNode copy(ProgramNode original) {
		super.copy(original);
		BlockNode block = (BlockNode) original;
		// Reuses addChild so cloned declarations are registered in the new block's maps.
		block.children.stream().forEach(n -> addChild(n.clone(this)));
		return this;
	}

	@Override
	public VarDecNode getVariable(String ident, int srcAt) throws MachineProgram.ProgramException {
		// Names not declared here are looked up in the parent chain.
		if (variables.containsKey(ident)) {
			return variables.get(ident);
		} else {
			return super.getVariable(ident, srcAt);
		}
	}

	@Override
	protected AryDecNode getArray(String ident, int srcAt) throws MachineProgram.ProgramException {
		if (arrays.containsKey(ident)) {
			return arrays.get(ident);
		} else {
			return super.getArray(ident, srcAt);
		}
	}

	@Override
	public ProgramBlock convert(DisplayInfo display, ProgramMode editer) {
		// Only a block whose parent is a BlockNode gets open and close markers; other blocks emit
		// their children inline, and null child results are filtered out.
		if (getParent() instanceof BlockNode) {
			ProgramBlock startBlock = new BlockOpenBlock(display);
			ProgramBlock endBlock = new BlockCloseBlock(display);
			editer.addBlock(startBlock);
			children.stream().map(n -> n.convert(display, editer)).filter(b -> b != null)
					.forEach(b -> editer.addBlock(b));
			editer.addBlock(endBlock);
			editer.addLink(startBlock, endBlock);
		} else {
			children.stream().map(n -> n.convert(display, editer)).filter(b -> b != null)
					.forEach(b -> editer.addBlock(b));
		}
		return null;
	}

}
