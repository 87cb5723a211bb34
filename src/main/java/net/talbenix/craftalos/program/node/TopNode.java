/*
 * Holds the root of a parsed program: its top-level nodes in order, plus lookup tables for
 * functions, global variables and arrays. Functions are indexed as children are added. Variables
 * and arrays enter their tables only when runInit evaluates their declarations, so runInit has to
 * come before run, which starts at the function main with no arguments. Every function lookup
 * returns a fresh clone parented here. convert pushes each child's non-null block into the editor
 * in order and returns nothing itself.
 */
package net.talbenix.craftalos.program.node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talbenix.craftalos.compiler.MachineProgram.ProgramException;
import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.ui.core.DisplayInfo;

public class TopNode extends ProgramNode {
	
	private List<ProgramNode> children = new ArrayList<ProgramNode>();
	private Map<String, FunDecNode> functions = new HashMap<String, FunDecNode>();
	private Map<String, VarDecNode> variables = new HashMap<String, VarDecNode>();
	private Map<String, AryDecNode> arrays = new HashMap<String, AryDecNode>();

	public TopNode() {
		super(null, -1);
	}
	
	public void addChildToTop(ProgramNode child) {
		// Inserting at index 0 puts the node ahead of the existing children, which also makes it
		// first in runInit and convert.
		this.children.add(0, child);
		this.addChildToMap(child);
	}
	
	public void addChild(ProgramNode child) {
		this.children.add(child);
		this.addChildToMap(child);
	}
	
	private void addChildToMap(ProgramNode child) {
		// A later function with the same name and argument count replaces the earlier one in the
		// map, though both stay in children.
		if (child instanceof FunDecNode) {
			FunDecNode node = (FunDecNode)child;
			// functions are keyed by name and argument count, e.g. "main(0)"
			this.functions.put(String.format("%s(%d)", node.getIdent(), node.getArgumentsNum()), node);
		}
	}
	
	public Collection<FunDecNode> getFunctions() {
		return this.functions.values();
	}
	
	public void runInit() throws ProgramException {
		for (ProgramNode n : this.children) {
			if (n instanceof VarDecNode) {
				VarDecNode node = (VarDecNode)n;
				// Initializers run in declaration order, and a node enters the table only after
				// its initializer succeeds. A global declared further down is therefore not yet in
				// the table while this initializer runs.
				node.run();
				this.variables.put(node.getIdent(), node);
			}
			if (n instanceof AryDecNode) {
				AryDecNode node = (AryDecNode)n;
				node.run();
				this.arrays.put(node.getIdent(), node);
			}
		}
	}

	@Override
	public Result run() throws ProgramException {
		// The key matches the format used in addChildToMap. A program without such a function
		// fails with a function-not-found error.
		return this.getFunction("main(0)", -1).run();
	}

	@Override
	public ProgramNode clone(ProgramNode parent) {
		return (new TopNode()).copy(this);
	}
	
	@Override
	protected TopNode copy(ProgramNode original) {
		super.copy(original);
		TopNode source = (TopNode)original;
		// Children are cloned with this copy as their parent and re-added through addChild, which
		// rebuilds the function table. The variable and array tables stay empty until runInit is
		// called on the copy.
		source.children.stream().forEach((n) -> this.addChild(n.clone(this)));
		return this;
	}

	@Override
	public VarDecNode getVariable(String ident, int srcAt) throws ProgramException {
		if (this.variables.containsKey(ident)) {
			return this.variables.get(ident);
		}
		throw new ProgramException(StringManager.lang.runtimeErrorVariableNotFound(ident), srcAt);
	}

	@Override
	protected AryDecNode getArray(String ident, int srcAt) throws ProgramException {
		if (this.arrays.containsKey(ident)) {
			return this.arrays.get(ident);
		}
		throw new ProgramException(StringManager.lang.runtimeErrorArrayNotFound(ident), srcAt);
	}
	
	@Override
	public FunDecNode getFunction(String ident, int srcAt) throws ProgramException {
		if (this.functions.containsKey(ident)) {
			// Cloning on each lookup gives every call its own argument declarations, so a
			// recursive call does not overwrite its caller's values.
			return this.functions.get(ident).clone(this);
		}
		throw new ProgramException(StringManager.lang.runtimeErrorFunctionNotFound(ident), srcAt);
	}

	@Override
	public ProgramBlock convert(DisplayInfo display, ProgramMode editer) {
		this.children.stream().map((n) -> n.convert(display, editer)).filter((b) -> b != null)
			.forEach((b) -> editer.addBlock(b));
		return null;
	}

}
