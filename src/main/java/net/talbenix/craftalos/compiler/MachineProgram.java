/*
 * Holds a script's syntax tree together with the machine it drives and the built-in functions it
 * can call. The constructor registers built-ins as top-level declarations: block access, key
 * state, printing, trigonometry in radians and degrees, sqrt, exp and log. setMachine then
 * declares one numbered constant for each functional block from index 1 and for each key code, and
 * runs the initializers. run executes the tree and reports any runtime error, with its source
 * location, through the printer. machine is null until setMachine is called, and the block and key
 * built-ins dereference it.
 */
package net.talbenix.craftalos.compiler;

import java.util.List;
import java.util.function.Consumer;

import net.talbenix.craftalos.game.FunctionalBlock;
import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.lang.StringManager;
import net.talbenix.craftalos.program.ProgramNode;
import net.talbenix.craftalos.program.node.NumNode;
import net.talbenix.craftalos.program.node.StdFunDecNode;
import net.talbenix.craftalos.program.node.TopNode;
import net.talbenix.craftalos.program.node.VarDecNode;
import net.talbenix.glui.system.OperationEvent;

public class MachineProgram implements Runnable {

	private final TopNode program = new TopNode();
	private Machine machine;
	/**
	 * Defaults to standard error until setPrinter replaces it; both _print and run send their text
	 * here.
	 */
	private Consumer<String> printer = s -> System.err.println(s);
	private final String source;
	/**
	 * Tolerance used by range(): arguments this close outside the bounds are clamped rather than
	 * rejected.
	 */
	private static final double E_RANGE = 0.0001;

	public TopNode getTopNode() {
		return program;
	}

	/**
	 * The built-in lambdas capture this instance and read machine and printer only when invoked,
	 * so they see later setMachine and setPrinter calls.
	 */
	MachineProgram(String source) {
		setStdFunction();
		this.source = source;
	}

	public void setMachine(Machine machine) {
		this.machine = machine;
		List<FunctionalBlock> fb = machine.getFunctionalBlocks();
		// Index 0 is skipped, so each remaining functional block's identifier becomes a constant
		// equal to its list index, e.g. the third block gets the value 2.
		for (int i = 1; i < fb.size(); ++i) {
			VarDecNode node = new VarDecNode(program, -1, fb.get(i).getIdent());
			node.setInit(new NumNode(node, -1, String.valueOf(i)));
			program.addChildToTop(node);
		}
		OperationEvent.KeyCode[] values = OperationEvent.KeyCode.values();
		// Each key code gets a constant named by an underscore plus its enum name, set to its
		// position in values(); scripts can pass that number to _key and _keyDown.
		for (int i = 0; i < values.length; ++i) {
			VarDecNode node = new VarDecNode(program, -1, "_" + values[i].name());
			node.setInit(new NumNode(node, -1, String.valueOf(i)));
			program.addChildToTop(node);
		}
		try {
			// Initializers run at once so the new constants have values before the script runs; an
			// error here is only printed to standard output.
			program.runInit();
		} catch (ProgramException e) {
			System.out.println(e.getLocalizedMessage());
		}
	}

	private void setStdFunction() {
		program.addChildToTop(new StdFunDecNode(program, "_get", context -> {
			try {
				// The block argument is truncated to int. An index the machine rejects with
				// IndexOutOfBoundsException becomes a runtime error at offset -1, which
				// getDetailMessage reports as internal code.
				return ProgramNode.Result.getNormalResult(
						machine.getBlockValue((int) context.getVariable("block", -1).getValue()));
			} catch (IndexOutOfBoundsException e) {
				throw new ProgramException(StringManager.lang
						.runtimeErrorUnknownBlockId((int) context.getVariable("block", -1).getValue()), -1);
			}
		}, "block"));
		program.addChildToTop(new StdFunDecNode(program, "_set", context -> {
			try {
				machine.setBlockValue((int) context.getVariable("block", -1).getValue(),
						context.getVariable("value", -1).getValue());
				// _set returns 0 to the script after the write.
				return ProgramNode.Result.getNormalResult(0);
			} catch (IndexOutOfBoundsException e) {
				throw new ProgramException(StringManager.lang
						.runtimeErrorUnknownBlockId((int) context.getVariable("block", -1).getValue()), -1);
			}
		}, "block", "value"));
		program.addChildToTop(new StdFunDecNode(program, "_key", context -> {
			// The key number is truncated to int and looked up; a null from toKeyCode becomes an
			// unknown-key runtime error.
			OperationEvent.KeyCode code = OperationEvent.KeyCode.toKeyCode((int) context.getVariable("key", -1).getValue());
			if (code == null) {
				throw new ProgramException(StringManager.lang.runtimeErrorUnknownKeyCode((int) context.getVariable("key", -1)
						.getValue()), -1);
			}
			// Returns 1 while the key state is true and 0 otherwise; _keyDown below differs only
			// in calling getKeyDown.
			return ProgramNode.Result.getNormalResult(machine.getKeyState(code) ? 1 : 0);
		}, "key"));
		program.addChildToTop(new StdFunDecNode(program, "_keyDown", context -> {
			OperationEvent.KeyCode code = OperationEvent.KeyCode.toKeyCode((int) context.getVariable("key", -1).getValue());
			if (code == null) {
				throw new ProgramException(StringManager.lang.runtimeErrorUnknownKeyCode((int) context.getVariable("key", -1)
						.getValue()), -1);
			}
			return ProgramNode.Result.getNormalResult(machine.getKeyDown(code) ? 1 : 0);
		}, "key"));
		program.addChildToTop(new StdFunDecNode(program, "_print", context -> {
			// Formats exactly three arguments with two decimals, e.g. 1, 2.5 and -3 print "1.00,
			// 2.50, -3.00".
			printer.accept(String.format("%.2f, %.2f, %.2f",
					context.getVariable("arg1", -1).getValue(),
					context.getVariable("arg2", -1).getValue(),
					context.getVariable("arg3", -1).getValue()));
			return ProgramNode.Result.getNormalResult(0);
		}, "arg1", "arg2", "arg3"));

		program.addChildToTop(new StdFunDecNode(program, "_sin_rad",
				context -> ProgramNode.Result.getNormalResult(Math.sin(context.getVariable("rad", -1).getValue())),
				"rad"));
		program.addChildToTop(new StdFunDecNode(program, "_cos_rad",
				context -> ProgramNode.Result.getNormalResult(Math.cos(context.getVariable("rad", -1).getValue())),
				"rad"));
		program.addChildToTop(new StdFunDecNode(program, "_tan_rad",
				context -> ProgramNode.Result.getNormalResult(Math.tan(context.getVariable("rad", -1).getValue())),
				"rad"));
		program.addChildToTop(new StdFunDecNode(program, "_asin_rad",
				context -> ProgramNode.Result.getNormalResult(
						Math.asin(range(context.getVariable("a", -1).getValue(), -1, 1))),
				"a"));
		program.addChildToTop(new StdFunDecNode(program, "_acos_rad",
				context -> ProgramNode.Result.getNormalResult(
						Math.acos(range(context.getVariable("a", -1).getValue(), -1, 1))),
				"a"));
		program.addChildToTop(new StdFunDecNode(program, "_atan_rad",
				context -> ProgramNode.Result.getNormalResult(Math.atan(context.getVariable("a", -1).getValue())),
				"a"));

		// The degree variants convert their input from degrees to radians, and the inverse ones
		// convert their result back to degrees, e.g. _asin(1) returns 90.
		program.addChildToTop(new StdFunDecNode(program, "_sin",
				context -> ProgramNode.Result.getNormalResult(Math.sin(Math.toRadians(context.getVariable("deg", -1).getValue()))),
				"deg"));
		program.addChildToTop(new StdFunDecNode(program, "_cos",
				context -> ProgramNode.Result.getNormalResult(Math.cos(Math.toRadians(context.getVariable("deg", -1).getValue()))),
				"deg"));
		program.addChildToTop(new StdFunDecNode(program, "_tan",
				context -> ProgramNode.Result.getNormalResult(Math.tan(Math.toRadians(context.getVariable("deg", -1).getValue()))),
				"deg"));
		program.addChildToTop(new StdFunDecNode(program, "_asin",
				context -> ProgramNode.Result.getNormalResult(
						Math.toDegrees(Math.asin(range(context.getVariable("a", -1).getValue(), -1, 1)))),
				"a"));
		program.addChildToTop(new StdFunDecNode(program, "_acos",
				context -> ProgramNode.Result.getNormalResult(
						Math.toDegrees(Math.acos(range(context.getVariable("a", -1).getValue(), -1, 1)))),
				"a"));
		program.addChildToTop(new StdFunDecNode(program, "_atan",
				context -> ProgramNode.Result.getNormalResult(
						Math.toDegrees(Math.atan(context.getVariable("a", -1).getValue()))),
				"a"));

		// These call Math directly, so a negative argument to _sqrt or _log yields NaN rather than
		// a runtime error.
		program.addChildToTop(new StdFunDecNode(program, "_sqrt",
				context -> ProgramNode.Result.getNormalResult(Math.sqrt(context.getVariable("a", -1).getValue())),
				"a"));
		program.addChildToTop(new StdFunDecNode(program, "_exp",
				context -> ProgramNode.Result.getNormalResult(Math.exp(context.getVariable("a", -1).getValue())),
				"a"));
		program.addChildToTop(new StdFunDecNode(program, "_log",
				context -> ProgramNode.Result.getNormalResult(Math.log(context.getVariable("a", -1).getValue())),
				"a"));
	}

	/**
	 * Runtime error carrying a source offset; a negative offset marks an error raised from
	 * built-in code that has no source position.
	 */
	public static class ProgramException extends Exception {
		private static final long serialVersionUID = -7715390497813724680L;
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
			if (srcAt >= 0) {
				int c = 0;
				int row = 1;
				int col = 1;
				int rowAt = 0;
				// Converts the offset into a 1-based row and column by counting the newlines
				// before it.
				while (c < srcAt) {
					++col;
					if (source.charAt(c++) == '\n') {
						col = 1;
						++row;
						rowAt = c;
					}
				}
				sb.append("\nat: row ");
				sb.append(row);
				sb.append(", col ");
				sb.append(col);
				sb.append("\n");
				// At most 40 characters are shown on each side of the error, with "..." when the
				// row start is cut, e.g. for an error at offset 100 in a row starting at 10, the
				// shown text begins at offset 60.
				if (rowAt < srcAt - 40) {
					rowAt = srcAt - 40;
					sb.append("...");
				}
				while (rowAt < source.length() && source.charAt(rowAt) != '\n' && rowAt < srcAt + 40) {
					sb.append(source.charAt(rowAt++));
				}
				// A trailing "..." marks a row cut at the 40-character limit rather than at a
				// newline or the end of the text.
				if (rowAt < source.length() && source.charAt(rowAt) != '\n') {
					sb.append("...");
				}
			} else {
				sb.append("\nat: internal code");
			}

			return sb.toString();
		}
	}

	// clamps values that overshoot the bounds only by rounding error
	private static double range(double value, double min, double max) throws ProgramException {
		// e.g. with bounds -1 and 1, 1.00005 returns 1, while 1.001 throws.
		if (value >= min && value <= max) {
			return value;
		} else if (value > max && value < max + E_RANGE) {
			return max;
		} else if (value < min && value > min - E_RANGE) {
			return min;
		}
		throw new ProgramException(StringManager.lang.runtimeErrorValueOutOfRange(value, min, max), -1);
	}

	public void setPrinter(Consumer<String> printer) {
		this.printer = printer;
	}

	@Override
	public void run() {
		try {
			// ProgramExceptions are caught here and reported through the printer with row, column
			// and nearby source, so they do not leave run as exceptions.
			program.run();
		} catch (ProgramException e) {
			printer.accept(e.getDetailMessage(source));
		}
	}

}
