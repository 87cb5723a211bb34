/*
 * Runs a parsed program tree against a Machine. The constructor registers built-in functions as
 * top-level declarations: block access, key queries, printing and math. setMachine then adds
 * numbered constants for the machine's blocks and key codes and runs the initializers. run
 * launches the program and sends any ProgramException to the printer with its row, column and a
 * source excerpt. The block and key built-ins use the machine field when they are called, so
 * setMachine has to come before run.
 */
package net.talbenix.craftalos.program.compiler;

import java.util.List;
import java.util.function.Consumer;

import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.model.FunctionalBlock;
import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.program.node.NumNode;
import net.talbenix.craftalos.program.node.StdFunDecNode;
import net.talbenix.craftalos.program.node.TopNode;
import net.talbenix.craftalos.program.node.VarDecNode;
import net.talbenix.glui.system.OperationEvent;

public class MachineProgram implements Runnable {
	/**
	 * Tolerance used by range to absorb rounding overshoot just outside an allowed interval.
	 */
	private static final double E_RANGE = 1.0e-4;

	public static class ProgramException extends Exception {
		private static final long serialVersionUID = -7715390497813724680L;
		/**
		 * A negative value means the error has no source position and is reported as internal
		 * code.
		 */
		private final int srcAt;

		public ProgramException(String msg, int srcAt) {
			super(msg);
			this.srcAt = srcAt;
		}

		public int getSrcAt() {
			return srcAt;
		}

		public String getDetailMessage(String source) {
			StringBuilder sb = new StringBuilder();
			sb.append(getLocalizedMessage());
			if(srcAt >= 0) {
				int count = 0;
				int rowStart = 0;
				int row = 1;
				int col = 1;
				while(count < srcAt) {
					if(source.charAt(count++) == '\n') {
						rowStart = count;
						row++;
						col = 1;
						continue;
					} else {
						col++;
					}
				}
				sb.append("\nat: row ");
				sb.append(row);
				sb.append(", col ");
				sb.append(col);
				sb.append("\n");

				// The excerpt covers at most 40 characters on each side of srcAt and is cut at
				// line ends. For example, with srcAt=100 on a line starting at 10, output starts
				// at 60 with "..." in front and stops before 140 or at the newline.
				if(rowStart < srcAt - 40) {
					rowStart = srcAt - 40;
					sb.append("...");
				}
				while(rowStart < source.length() && source.charAt(rowStart) != '\n' && rowStart < srcAt + 40) {
					sb.append(source.charAt(rowStart++));
				}

				// The trailing "..." is added only when the 40-character limit stopped the copy,
				// not a newline or the end of the source.
				if(rowStart < source.length() && source.charAt(rowStart) != '\n') {
					sb.append("...");
				}
			} else {
				sb.append("\nat: internal code");
			}
			return sb.toString();
		}
	}

	private final TopNode program = new TopNode();

	private Machine machine;
	/**
	 * The default printer looks up machine each time it is called, so it reaches a machine set
	 * later. setPrinter replaces it.
	 */
	private Consumer<String> printer = s -> machine.print(s);
	private final String source;

	public TopNode getTopNode() {
		return program;
	}

	MachineProgram(String source) {
		setStdFunction();
		this.source = source;
	}

	public void setMachine(Machine machine) {
		this.machine = machine;

		List<FunctionalBlock> fb = machine.getFunctionalBlocks();
		// Index 0 is skipped. Each other block's ident becomes a variable holding its list index,
		// which is the id that _get and _set expect. For example, a block at index 2 named gun
		// gives gun = 2.
		for(int i = 1; i < fb.size(); i++) {
			VarDecNode node = new VarDecNode(program, -1, fb.get(i).getIdent());
			node.setInit(new NumNode(node, -1, String.valueOf(i)));
			program.addChildToTop(node);
		}

		OperationEvent.KeyCode[] values = OperationEvent.KeyCode.values();
		for(int i = 0; i < values.length; i++) {
			// Each key gets a constant named with a leading underscore, whose value is its
			// position in KeyCode.values().
			VarDecNode node = new VarDecNode(program, -1, "_" + values[i].name());
			node.setInit(new NumNode(node, -1, String.valueOf(i)));
			program.addChildToTop(node);
		}

		try {
			// Initialization errors are only printed to stdout, and setMachine still returns
			// normally.
			program.runInit();
		} catch(ProgramException e) {
			System.out.println(e.getLocalizedMessage());
		}
	}

	private void setStdFunction() {
		program.addChildToTop(new StdFunDecNode(program, "_get", context -> {
			try {
				// The block argument is cast to int, which truncates it. An out-of-range id
				// becomes a ProgramException with srcAt -1, so it reports as internal code.
				return ProgramNode.Result.getNormalResult(machine.getBlockValue((int)context.getVariable("block", -1).getValue())); //$NON-NLS-1$
			} catch (IndexOutOfBoundsException e) {
				throw new ProgramException(StringManager.lang.runtimeErrorUnknownBlockId((int)context.getVariable("block", -1).getValue()), -1); //$NON-NLS-1$
			}
		}, "block")); //$NON-NLS-1$
		program.addChildToTop(new StdFunDecNode(program, "_set", context -> {
			try {
				machine.setBlockValue((int)context.getVariable("block", -1).getValue(), context.getVariable("value", -1).getValue()); //$NON-NLS-1$
				return ProgramNode.Result.getNormalResult(0);
			} catch (IndexOutOfBoundsException e) {
				throw new ProgramException(StringManager.lang.runtimeErrorUnknownBlockId((int) context.getVariable("block", -1).getValue()), -1); //$NON-NLS-1$
			}
		}, "block", "value")); //$NON-NLS-1$
		program.addChildToTop(new StdFunDecNode(program, "_key", context -> {
			OperationEvent.KeyCode code = OperationEvent.KeyCode.toKeyCode((int)context.getVariable("key", -1).getValue()); //$NON-NLS-1$
			if(code == null) {
				throw new ProgramException(StringManager.lang.runtimeErrorUnknownKeyCode((int) context.getVariable("key", -1).getValue()), -1); //$NON-NLS-1$
			}
			// Returns 1 or 0. _keyDown below has the same shape but reads getKeyDown.
			return ProgramNode.Result.getNormalResult(machine.getKeyState(code) ? 1 : 0);
		}, "key")); //$NON-NLS-1$
		program.addChildToTop(new StdFunDecNode(program, "_keyDown", context -> {
			OperationEvent.KeyCode code = OperationEvent.KeyCode.toKeyCode((int)context.getVariable("key", -1).getValue()); //$NON-NLS-1$
			if(code == null) {
				throw new ProgramException(StringManager.lang.runtimeErrorUnknownKeyCode((int) context.getVariable("key", -1).getValue()), -1); //$NON-NLS-1$
			}
			return ProgramNode.Result.getNormalResult(machine.getKeyDown(code) ? 1 : 0);
		}, "key")); //$NON-NLS-1$
		program.addChildToTop(new StdFunDecNode(program, "_print", context -> {
			// Always prints three values with two decimals each, for example 1, 2.5 and -3 print
			// as "1.00, 2.50, -3.00".
			printer.accept(String.format("%.2f, %.2f, %.2f", //$NON-NLS-1$
					context.getVariable("arg1", -1).getValue(), context.getVariable("arg2", -1).getValue(), //$NON-NLS-1$ //$NON-NLS-2$
					context.getVariable("arg3", -1).getValue())); //$NON-NLS-1$
			return ProgramNode.Result.getNormalResult(0);
		}, "arg1", "arg2", "arg3")); //$NON-NLS-1$

		// The _rad variants take and return radians. The unsuffixed variants below take degrees,
		// and their inverse functions return degrees.
		program.addChildToTop(new StdFunDecNode(program, "_sin_rad", context -> ProgramNode.Result.getNormalResult(Math.sin(context.getVariable("rad", -1).getValue())), "rad")); //$NON-NLS-1$
		program.addChildToTop(new StdFunDecNode(program, "_cos_rad", context -> ProgramNode.Result.getNormalResult(Math.cos(context.getVariable("rad", -1).getValue())), "rad")); //$NON-NLS-1$
		program.addChildToTop(new StdFunDecNode(program, "_tan_rad", context -> ProgramNode.Result.getNormalResult(Math.tan(context.getVariable("rad", -1).getValue())), "rad")); //$NON-NLS-1$
		// Inputs to asin and acos pass through range, so a rounding overshoot such as 1.00005
		// becomes 1. A larger value is reported as a runtime error.
		program.addChildToTop(new StdFunDecNode(program, "_asin_rad", context -> ProgramNode.Result.getNormalResult(Math.asin(range(context.getVariable("a", -1).getValue(), -1, 1))), "a")); //$NON-NLS-1$ //$NON-NLS-2$
		program.addChildToTop(new StdFunDecNode(program, "_acos_rad", context -> ProgramNode.Result.getNormalResult(Math.acos(range(context.getVariable("a", -1).getValue(), -1, 1))), "a")); //$NON-NLS-1$//$NON-NLS-2$
		program.addChildToTop(new StdFunDecNode(program, "_atan_rad", context -> ProgramNode.Result.getNormalResult(Math.atan(context.getVariable("a", -1).getValue())), "a")); //$NON-NLS-1$ //$NON-NLS-2$

		program.addChildToTop(new StdFunDecNode(program, "_sin", context -> ProgramNode.Result.getNormalResult(Math.sin(Math.toRadians(context.getVariable("deg", -1).getValue()))), "deg")); //$NON-NLS-1$
		program.addChildToTop(new StdFunDecNode(program, "_cos", context -> ProgramNode.Result.getNormalResult(Math.cos(Math.toRadians(context.getVariable("deg", -1).getValue()))), "deg")); //$NON-NLS-1$
		program.addChildToTop(new StdFunDecNode(program, "_tan", context -> ProgramNode.Result.getNormalResult(Math.tan(Math.toRadians(context.getVariable("deg", -1).getValue()))), "deg")); //$NON-NLS-1$
		program.addChildToTop(new StdFunDecNode(program, "_asin", context -> ProgramNode.Result.getNormalResult(Math.toDegrees(Math.asin(range(context.getVariable("a", -1).getValue(), -1, 1)))), "a")); //$NON-NLS-1$//$NON-NLS-2$
		program.addChildToTop(new StdFunDecNode(program, "_acos", context -> ProgramNode.Result.getNormalResult(Math.toDegrees(Math.acos(range(context.getVariable("a", -1).getValue(), -1, 1)))), "a")); //$NON-NLS-1$//$NON-NLS-2$
		program.addChildToTop(new StdFunDecNode(program, "_atan", context -> ProgramNode.Result.getNormalResult(Math.toDegrees(Math.atan(context.getVariable("a", -1).getValue()))), "a")); //$NON-NLS-1$//$NON-NLS-2$

		// These use java.lang.Math directly, so _sqrt and _log of a negative give NaN and _log(0)
		// gives negative infinity.
		program.addChildToTop(new StdFunDecNode(program, "_sqrt", context -> ProgramNode.Result.getNormalResult(Math.sqrt(context.getVariable("a", -1).getValue())), "a")); //$NON-NLS-1$ //$NON-NLS-2$
		program.addChildToTop(new StdFunDecNode(program, "_exp", context -> ProgramNode.Result.getNormalResult(Math.exp(context.getVariable("a", -1).getValue())), "a")); //$NON-NLS-1$ //$NON-NLS-2$
		program.addChildToTop(new StdFunDecNode(program, "_log", context -> ProgramNode.Result.getNormalResult(Math.log(context.getVariable("a", -1).getValue())), "a")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * A value inside [min, max] is returned unchanged. A value less than E_RANGE outside the
	 * interval snaps to the nearest bound, and any other value throws. With bounds -1 and 1,
	 * 1.00005 gives 1, while 1.001 throws.
	 */
	private static double range(double value, double min, double max) throws ProgramException {
		if(value >= min && value <= max) {
			return value;
		} else if(value > max && value < max + E_RANGE) {
			return max;
		} else if(value < min && value > min - E_RANGE) {
			return min;
		} else {
			throw new ProgramException(StringManager.lang.runtimeErrorValueOutOfRange(value, min, max), -1);
		}
	}

	public void setPrinter(Consumer<String> printer) {
		this.printer = printer;
	}

	@Override
	public void run() {
		try {
			// A runtime ProgramException is formatted against the stored source and sent to the
			// printer instead of propagating out of run.
			program.launch();
		} catch(ProgramException e) {
			printer.accept(e.getDetailMessage(source));
		}
	}

}
