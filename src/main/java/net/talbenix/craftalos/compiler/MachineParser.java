/*
 * Recursive-descent parser for machine descriptions: a brace-delimited list of entries shaped like
 * Type(args, rot1, rot2, rot3, pos). Motor entries are followed by their own brace list, which
 * describes the part they drive. parse wraps the whole tree in a root Part whose active value is
 * set to -1. parts() reads each entry, builds the block, registers it with the machine, applies
 * the vectors to its model, then recurses into any child list. An unexpected token raises
 * CompileException at the current token's offset.
 */
package net.talbenix.craftalos.compiler;

import java.util.List;

import net.talbenix.craftalos.game.Block;
import net.talbenix.craftalos.game.ConnectionBlock;
import net.talbenix.craftalos.game.FunctionalBlock;
import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.Part;
import net.talbenix.craftalos.game.parts.CameraBlock;
import net.talbenix.craftalos.game.parts.CoreBlock;
import net.talbenix.craftalos.game.parts.DistanceSensorBlock;
import net.talbenix.craftalos.game.parts.FcsBlock;
import net.talbenix.craftalos.game.parts.GrenadeBlock;
import net.talbenix.craftalos.game.parts.HorizontalBlock;
import net.talbenix.craftalos.game.parts.LightSensorBlock;
import net.talbenix.craftalos.game.parts.LinkBlock;
import net.talbenix.craftalos.game.parts.MachineGunBlock;
import net.talbenix.craftalos.game.parts.MotorBlock;
import net.talbenix.craftalos.game.parts.MouseAxisBlock;
import net.talbenix.craftalos.game.parts.NormalBlock;
import net.talbenix.craftalos.game.parts.RailBlock;
import net.talbenix.craftalos.game.parts.RifleBlock;
import net.talbenix.craftalos.game.parts.SpeedSensorBlock;
import net.talbenix.craftalos.game.parts.SuperMotorBlock;
import net.talbenix.glui.amount.MutVector;

class MachineParser extends Parser {
	private final Machine machine;

	private MachineParser(List<Token> tokens, Machine machine) {
		super(tokens);
		this.machine = machine;
	}

	/**
	 * The root part is added to the machine only after the whole tree has parsed, so a parse error
	 * leaves it out.
	 */
	static void parse(List<Token> tokens, Machine machine) throws CompileException {
		Part p = new Part(machine);
		p.setActive(-1);
		new MachineParser(tokens, machine).parts(p);
		machine.addPart(p);
	}

	/**
	 * Reads one list into the given part; the loop stops at this list's closing brace, and nested
	 * lists are handled by recursion, so the depth of nesting follows the source.
	 */
	private void parts(Part parts) throws CompileException {
		expect("{");
		while (!consume("}")) {
			Block b = null;
			Part p = null;

			String type = expectIdent();
			expect("(");
			switch (type) {
			case "RifleBlock": {
				String ident = expectIdent();
				expect(",");
				// The number is read as a double and truncated toward zero, e.g. 3.9 gives a
				// length of 3.
				int length = (int) (double) expectNumber();
				b = new RifleBlock(machine, ident, length);
				expect(",");
				break;
			}
			case "MotorBlock":
				// A motor creates a new child part whose connection is the motor itself; the motor
				// receives both the enclosing part and that child.
				p = new Part(machine);
				b = new MotorBlock(machine, expectIdent(), parts, p);
				p.setConnection((ConnectionBlock) b);
				expect(",");
				break;
			case "SuperMotorBlock":
				p = new Part(machine);
				b = new SuperMotorBlock(machine, expectIdent(), parts, p);
				p.setConnection((ConnectionBlock) b);
				expect(",");
				break;
			case "NormalBlock": {
				int l = (int) (double) expectNumber();
				b = new NormalBlock(l);
				expect(",");
				// The color string is optional; when it is present, it needs its own trailing
				// comma.
				String color = consumeString();
				if (color != null) {
					((NormalBlock) b).setColor(color);
					expect(",");
				}
				break;
			}
			case "SpeedSensorBlock":
				b = new SpeedSensorBlock(expectIdent());
				expect(",");
				break;
			case "DistanceSensorBlock":
				b = new DistanceSensorBlock(machine, expectIdent());
				expect(",");
				break;
			case "CameraBlock":
				b = new CameraBlock(machine, expectIdent());
				expect(",");
				break;
			case "MouseAxisBlock":
				b = new MouseAxisBlock(machine, expectIdent());
				expect(",");
				break;
			case "LightSensorBlock":
				b = new LightSensorBlock(machine, expectIdent());
				expect(",");
				break;
			case "GrenadeBlock": {
				String ident = expectIdent();
				expect(",");
				int length = (int) (double) expectNumber();
				b = new GrenadeBlock(machine, ident, length);
				expect(",");
				break;
			}
			case "MachineGunBlock": {
				String ident = expectIdent();
				expect(",");
				int length = (int) (double) expectNumber();
				b = new MachineGunBlock(machine, ident, length);
				expect(",");
				break;
			}
			case "LinkBlock":
				b = new LinkBlock(expectIdent());
				expect(",");
				break;
			case "HorizontalBlock":
				b = new HorizontalBlock(machine, expectIdent());
				expect(",");
				break;
			case "CoreBlock":
				b = new CoreBlock(expectIdent());
				expect(",");
				break;
			case "RailBlock": {
				String ident = expectIdent();
				expect(",");
				int length = (int) (double) expectNumber();
				b = new RailBlock(machine, ident, length);
				expect(",");
				break;
			}
			case "FcsBlock":
				b = new FcsBlock(machine, expectIdent());
				expect(",");
				break;
			default:
				throw new CompileException("Unknown type : " + type, getPosition());
			}

			if (b instanceof FunctionalBlock) {
				machine.addFunctionalBlocks((FunctionalBlock) b);
			}

			// For the motor entries, p holds the child part created above.
			if (b instanceof ConnectionBlock) {
				machine.addMachinePart(p);
			}

			// three rotation vectors followed by the position
			MutVector[] v = new MutVector[4];
			// Vectors are separated by commas, with none before the first, because each case above
			// has already consumed the comma that ends its arguments.
			for (int i = 0; i < v.length; ++i) {
				if (i != 0) {
					expect(",");
				}
				v[i] = vector();
			}
			b.getModel().setRotation(v[0], v[1], v[2]);
			b.getModel().moveP(v[3]);

			expect(")");
			// The block joins the current part before its child list is parsed; the child part is
			// attached only after that list completes.
			parts.addBlocks(b);
			if (p != null) {
				parts(p);
				parts.addPart(p);
			}
		}
	}

	/**
	 * Reads (x, y, z); a '-' token before a component negates the number that follows, e.g. (1,
	 * -2, 0) gives x=1, y=-2, z=0.
	 */
	private MutVector vector() throws CompileException {
		expect("(");
		double x;
		if (consume("-")) {
			x = -expectNumber();
		} else {
			x = expectNumber();
		}
		expect(",");
		double y;
		if (consume("-")) {
			y = -expectNumber();
		} else {
			y = expectNumber();
		}
		expect(",");
		double z;
		if (consume("-")) {
			z = -expectNumber();
		} else {
			z = expectNumber();
		}
		expect(")");
		return (new MutVector()).set(x, y, z);
	}
}
