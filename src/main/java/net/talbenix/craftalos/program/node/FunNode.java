/*
 * Evaluates a function call: it finds the declaration by name and argument count, evaluates the
 * arguments in order into the declaration's parameters, runs the body and returns the value as a
 * normal result. Conversion maps a few built-in names to dedicated blocks and all other names to a
 * generic call block.
 */
package net.talbenix.craftalos.program.node;

import java.util.ArrayList;
import java.util.List;

import net.talbenix.craftalos.compiler.MachineProgram;
import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.program.IdentNode;
import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.system.program.ProgramBlock;
import net.talbenix.craftalos.system.program.ProgramMode;
import net.talbenix.craftalos.system.program.block.FGetBlock;
import net.talbenix.craftalos.system.program.block.FKeyBlock;
import net.talbenix.craftalos.system.program.block.FKeyDownBlock;
import net.talbenix.craftalos.system.program.block.FSetBlock;
import net.talbenix.craftalos.system.program.block.FunBlock;
import net.talbenix.ui.core.DisplayInfo;

public class FunNode extends IdentNode {

	private List<ProgramNode> children = new ArrayList<ProgramNode>();

	public FunNode(ProgramNode parent, int srcAt, String ident) {
		super(parent, srcAt, ident);
	}

	public void addChild(ProgramNode child) {
		children.add(child);
	}

	@Override
	public Result run() throws MachineProgram.ProgramException {
		// The lookup key joins the name and the argument count; for example, foo called with two
		// arguments looks up "foo(2)".
		FunDecNode fun = getFunction(String.format("%s(%d)", getIdent(), children.size()), getSrcAt());
		if (fun.getArgumentsNum() != children.size())
			throw new MachineProgram.ProgramException(
					StringManager.lang.runtimeErrorFunctionArgumentNum(fun.getIdent(), fun.getArgumentsNum()),
					getSrcAt());
		// Each argument is evaluated and stored before the next one is evaluated, left to right.
		for (int i = 0; i < fun.getArgumentsNum(); i++) {
			fun.setArgument(i, children.get(i).run().getValue());
		}
		// Rewrapping the value as a normal result drops any return marker from the body, so a
		// return ends only the called function.
		return ProgramNode.Result.getNormalResult(fun.run().getValue());
	}

	@Override
	public FunNode clone(ProgramNode parent) {
		return new FunNode(parent, getSrcAt(), getIdent()).copy(this);
	}

	@Override
	protected FunNode copy(ProgramNode original) {
		super.copy(original);
		FunNode node = (FunNode) original;
		node.children.stream().forEach(n -> addChild(n.clone(this)));
		return this;
	}

	@Override
	public ProgramBlock convert(DisplayInfo display, ProgramMode editer) {
		ProgramBlock rtn;
		// set, get, key and keyDown with a VarNode as the first argument become dedicated blocks
		// that hold the variable name. For set(x, 5), slot 0 gets "x" and slot 1 gets the
		// converted 5.
		if (getIdent().equals("set") && children.get(0) instanceof VarNode) {
			rtn = new FSetBlock(display);
			rtn.setValue(0, ((IdentNode) children.get(0)).getIdent());
			rtn.setValue(1, children.get(1).convert(display, editer));
		} else if (getIdent().equals("get") && children.get(0) instanceof VarNode) {
			rtn = new FGetBlock(display);
			rtn.setValue(0, ((IdentNode) children.get(0)).getIdent());
		} else if (getIdent().equals("key") && children.get(0) instanceof VarNode) {
			rtn = new FKeyBlock(display);
			rtn.setValue(0, ((IdentNode) children.get(0)).getIdent());
		} else if (getIdent().equals("keyDown") && children.get(0) instanceof VarNode) {
			rtn = new FKeyDownBlock(display);
			rtn.setValue(0, ((IdentNode) children.get(0)).getIdent());
		} else {
			// Generic call: slot 0 holds the name, and the argument blocks follow from slot 1.
			rtn = new FunBlock(display, editer);
			rtn.setValue(0, getIdent());
			((FunBlock) rtn).setArgsNum(children.size());
			for (int i = 0; i < children.size(); i++) {
				rtn.setValue(1 + i, children.get(i).convert(display, editer));
			}
		}
		return rtn;
	}
}
