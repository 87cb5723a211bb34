/*
 * Holds a declared function: its body and its parameters, which are kept both in declaration order
 * and by name. A call fills the parameters by position through setArgument and then runs the body.
 * Lookups from inside the body reach the parameters first through getVariable.
 */
package net.talbenix.craftalos.program.node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.talbenix.craftalos.compiler.MachineProgram;
import net.talbenix.craftalos.program.IdentNode;
import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.craftalos.system.program.block.BlockCloseBlock;
import net.talbenix.craftalos.system.program.block.FunDecBlock;
import net.talbenix.craftalos.system.program.block.MainBlock;
import net.talbenix.ui.core.DisplayInfo;

public class FunDecNode extends IdentNode {
	
	private ProgramNode child;
	/**
	 * Parameters in declaration order; position i here receives the i-th call argument.
	 */
	private List<VarDecNode> argumentsList = new ArrayList<VarDecNode>();
	/**
	 * The same parameters keyed by name for lookup; a repeated name keeps only the last one in the
	 * map, while the list keeps both.
	 */
	private Map<String, VarDecNode> argumentsMap = new HashMap<String, VarDecNode>();

	public FunDecNode(ProgramNode parent, int srcAt, String ident) {
		super(parent, srcAt, ident);
	}
	
	public void setChild(ProgramNode child) {
		this.child = child;
	}
	
	public void addArgument(VarDecNode arg) {
		argumentsList.add(arg);
		argumentsMap.put(arg.getIdent(), arg);
	}
	
	public int getArgumentsNum() {
		return argumentsList.size();
	}
	
	public String[] getArgumentsNames() {
		return argumentsList.stream().map(arg -> arg.getIdent()).collect(Collectors.toList()).toArray(new String[getArgumentsNum()]);
	}
	
	public void setArgument(int index, double value) {
		argumentsList.get(index).setValue(value);
	}

	@Override
	public Result run() throws MachineProgram.ProgramException {
		// The body's Result is returned unchanged.
		return child.run();
	}

	@Override
	public FunDecNode clone(ProgramNode parent) {
		return new FunDecNode(parent, getSrcAt(), getIdent()).copy(this);
	}
	
	@Override
	protected FunDecNode copy(ProgramNode original) {
		super.copy(original);
		FunDecNode node = (FunDecNode)original;
		if (node.child != null) {
			child = node.child.clone(this);
		}
		// Arguments go through addArgument so that the cloned parameters land in both the list and
		// the map, each parented to this copy.
		node.argumentsList.stream().forEach(n -> addArgument(n.clone(this)));
		return this;
	}

	@Override
	public VarDecNode getVariable(String ident, int srcAt) throws MachineProgram.ProgramException {
		// Parameters shadow any variable of the same name in enclosing scopes.
		if (argumentsMap.containsKey(ident)) return argumentsMap.get(ident);
		else return super.getVariable(ident, srcAt);
	}
	
	@Override
	public ProgramBlock convert(DisplayInfo display, ProgramMode editer) {
		ProgramBlock funcDec;
		ProgramBlock funcEnd;
		// main becomes the entry block with an event-colored close and its click listeners
		// cleared. Other functions get a header with the name, the parameter count and the
		// parameter names from slot 2 on.
		if(!getIdent().equals("main")) {
			funcDec = new FunDecBlock(display, editer);
			funcDec.setValue(0, getIdent());
			funcDec.setValue(1, String.valueOf(argumentsList.size()));
			for(int i = 0; i < getArgumentsNum(); i++) {
				funcDec.setValue(2 + i, argumentsList.get(i).getIdent());
			}
			funcEnd = new BlockCloseBlock(display, ProgramBlock.COLOR_FUN, "}");
		}else {
			funcDec = new MainBlock(display);
			funcEnd = new BlockCloseBlock(display, ProgramBlock.COLOR_EVENT, "}");
			(funcDec.getComponent()).setClickListener(null);
			(funcEnd.getComponent()).setClickListener(null);
		}
		// The header goes in first so the body's blocks fall between it and the close block. Null
		// is returned because the blocks are already added to the editor.
		editer.addBlock(funcDec);
		ProgramBlock childBlock = child.convert(display, editer);
		if(childBlock != null) editer.addBlock(childBlock);
		editer.addBlock(funcEnd);
		editer.addLink(funcDec, funcEnd);
		return null;
	}
}
