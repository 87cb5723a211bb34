/*
 * Recursive-descent parser that reads a braced list of block entries into a tree of Parts
 * belonging to one Machine. Each entry has the form Type(type-specific args, four vectors). The
 * two motor types also open a child Part, and that child's own braced list follows the entry
 * directly. Functional blocks are registered on the machine as they are parsed, so their order
 * matches the order in the source. Tokens are read strictly in sequence through the inherited
 * expect, consume, expectIdent and expectNumber calls.
 */
package net.talbenix.craftalos.program.compiler;

import java.util.List;

import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.Part;
import net.talbenix.craftalos.game.model.Block;
import net.talbenix.craftalos.game.model.ConnectionBlock;
import net.talbenix.craftalos.game.model.FunctionalBlock;
import net.talbenix.craftalos.game.model.parts.CameraBlock;
import net.talbenix.craftalos.game.model.parts.CoreBlock;
import net.talbenix.craftalos.game.model.parts.DistanceSensorBlock;
import net.talbenix.craftalos.game.model.parts.FcsBlock;
import net.talbenix.craftalos.game.model.parts.GrenadeBlock;
import net.talbenix.craftalos.game.model.parts.HorizontalBlock;
import net.talbenix.craftalos.game.model.parts.LightSensorBlock;
import net.talbenix.craftalos.game.model.parts.LinkBlock;
import net.talbenix.craftalos.game.model.parts.MachineGunBlock;
import net.talbenix.craftalos.game.model.parts.MotorBlock;
import net.talbenix.craftalos.game.model.parts.MouseAxisBlock;
import net.talbenix.craftalos.game.model.parts.NormalBlock;
import net.talbenix.craftalos.game.model.parts.RailBlock;
import net.talbenix.craftalos.game.model.parts.RifleBlock;
import net.talbenix.craftalos.game.model.parts.SpeedSensorBlock;
import net.talbenix.craftalos.game.model.parts.SuperMotorBlock;
import net.talbenix.glui.amount.MutVector;

class MachineParser extends Parser {

	private final Machine machine;

	private MachineParser(List<Token> tokens, Machine machine) {
		super(tokens);
		this.machine = machine;
	}

	/**
	 * The root Part is added to the machine only after the whole tree below it has been parsed. If
	 * parsing throws, the root is never added.
	 */
	static void parse(List<Token> tokens, Machine machine) throws CompileException {
		Part p = new Part(machine);
		p.setActive(-1);
		new MachineParser(tokens, machine).parts(p);
		machine.addPart(p);
	}

	/**
	 * The list ends at "}", and an empty list "{}" is allowed. A typical entry is NormalBlock(1,
	 * (1,0,0), (0,1,0), (0,0,1), (0,0,0)).
	 */
	private void parts(Part parts) throws CompileException {
		expect("{"); //$NON-NLS-1$
		while(!consume("}")) { //$NON-NLS-1$
			Block b = null;
			// p stays null except in the two motor cases. A non-null p is what triggers the nested
			// list parse below.
			Part p = null;
			String ident;
			String type = expectIdent();
			expect("("); //$NON-NLS-1$
			// Every case finishes by consuming the comma that separates its own arguments from the
			// four placement vectors. An unknown type name throws at the current token position.
			switch(type) {
			case "NormalBlock": //$NON-NLS-1$
				b = new NormalBlock((int)expectNumber());
				expect(","); //$NON-NLS-1$
				// The color string is optional. When it is present, another comma must follow it
				// before the vectors.
				String color = consumeString();
				if(color != null) {
					((NormalBlock)b).setColor(color);
					expect(","); //$NON-NLS-1$
				}
				break;
			case "FcsBlock": //$NON-NLS-1$
				b = new FcsBlock(machine, expectIdent());
				expect(","); //$NON-NLS-1$
				break;
			case "HorizontalBlock": //$NON-NLS-1$
				b = new HorizontalBlock(machine, expectIdent());
				expect(","); //$NON-NLS-1$
				break;
			case "MotorBlock": //$NON-NLS-1$
				// The child Part is created before the motor block because the motor is
				// constructed with both the enclosing Part and this child.
				p = new Part(machine);
				b = new MotorBlock(machine, expectIdent(), parts, p);
				expect(","); //$NON-NLS-1$
				break;
			case "SuperMotorBlock": //$NON-NLS-1$
				p = new Part(machine);
				b = new SuperMotorBlock(machine, expectIdent(), parts, p);
				expect(","); //$NON-NLS-1$
				break;
			case "LinkBlock": //$NON-NLS-1$
				b = new LinkBlock(expectIdent());
				expect(","); //$NON-NLS-1$
				break;
			case "CoreBlock": //$NON-NLS-1$
				b = new CoreBlock(expectIdent());
				expect(","); //$NON-NLS-1$
				break;
			case "CameraBlock": //$NON-NLS-1$
				b = new CameraBlock(machine, expectIdent());
				expect(","); //$NON-NLS-1$
				break;
			case "DistanceSensorBlock": //$NON-NLS-1$
				b = new DistanceSensorBlock(machine, expectIdent());
				expect(","); //$NON-NLS-1$
				break;
			case "SpeedSensorBlock": //$NON-NLS-1$
				b = new SpeedSensorBlock(expectIdent());
				expect(","); //$NON-NLS-1$
				break;
			case "LightSensorBlock": //$NON-NLS-1$
				b = new LightSensorBlock(machine, expectIdent());
				expect(","); //$NON-NLS-1$
				break;
			case "MouseAxisBlock": //$NON-NLS-1$
				b = new MouseAxisBlock(machine, expectIdent());
				expect(","); //$NON-NLS-1$
				break;
			case "RifleBlock": //$NON-NLS-1$
				ident = expectIdent();
				expect(","); //$NON-NLS-1$
				// The number is cast to int, so a fractional value truncates, for example 2.7
				// becomes 2. The length variable is shared by the four gun cases.
				int length = (int)expectNumber();
				b = new RifleBlock(machine, ident, length);
				expect(","); //$NON-NLS-1$
				break;
			case "GrenadeBlock": //$NON-NLS-1$
				ident = expectIdent();
				expect(","); //$NON-NLS-1$
				length = (int)expectNumber();
				b = new GrenadeBlock(machine, ident, length);
				expect(","); //$NON-NLS-1$
				break;
			case "MachineGunBlock": //$NON-NLS-1$
				ident = expectIdent();
				expect(","); //$NON-NLS-1$
				length = (int)expectNumber();
				b = new MachineGunBlock(machine, ident, length);
				expect(","); //$NON-NLS-1$
				break;
			case "RailBlock": //$NON-NLS-1$
				ident = expectIdent();
				expect(","); //$NON-NLS-1$
				length = (int)expectNumber();
				b = new RailBlock(machine, ident, length);
				expect(","); //$NON-NLS-1$
				break;
			default:
				throw new CompileException("Unknown type : " + type, getPosition()); //$NON-NLS-1$
			}
			if(b instanceof FunctionalBlock) {
				machine.addFunctionalBlocks((FunctionalBlock)b);
			}
			if(b instanceof ConnectionBlock) {
				// p is non-null only in the two motor cases.
				machine.addMachinePart(p);
			}
			// The vectors are the final arguments, so they must be read before the closing ")".
			place(b);
			expect(")"); //$NON-NLS-1$
			parts.addBlocks(b);
			// After a motor's ")", a braced list for its child Part must come next. The child is
			// attached to its parent only after its own contents have been parsed.
			if(p != null) {
				parts(p);
				parts.addPart(p);
			}
		}
	}

	private void place(Block b) throws CompileException {
		// Reads four comma-separated vectors. The first three go to setRotation and the fourth to
		// moveP.
		MutVector[] v = new MutVector[4];
		for(int i = 0; i < v.length; i++) {
			if(i != 0) {
				expect(","); //$NON-NLS-1$
			}
			v[i] = vector();
		}
		b.getModel().setRotation(v[0], v[1], v[2]);
		b.getModel().moveP(v[3]);
	}

	private MutVector vector() throws CompileException {
		expect("("); //$NON-NLS-1$
		double x, y, z;
		// A '-' token before a component negates it, so (-1, 0, 2.5) yields x = -1, y = 0 and z =
		// 2.5.
		if(consume("-")) { //$NON-NLS-1$
			x = -expectNumber();
		} else {
			x = expectNumber();
		}
		expect(","); //$NON-NLS-1$
		if(consume("-")) { //$NON-NLS-1$
			y = -expectNumber();
		} else {
			y = expectNumber();
		}
		expect(","); //$NON-NLS-1$
		if(consume("-")) { //$NON-NLS-1$
			z = -expectNumber();
		} else {
			z = expectNumber();
		}
		expect(")"); //$NON-NLS-1$
		return new MutVector().set(x, y, z);
	}
}
