/*
 * Holds a machine's endurance and energy. Machine writes the package-private fields directly.
 * Serialization writes endurance then energy as floats, so values lose double precision on a round
 * trip.
 */
package net.talbenix.craftalos.game;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.talbenix.glui.amount.FastSerializable;

public class MachineState
implements FastSerializable {

	double endurance;
	double energy;

	public MachineState() {
		this(0, 0);
	}

	MachineState(double endurance, double energy) {
		this.endurance = endurance;
		this.energy = energy;
	}


	public double getEndurance() {
		return endurance;
	}

	public double getEnergy() {
		return energy;
	}

	@Override
	public void read(ObjectInputStream s)
			throws IOException {
		endurance = s.readFloat();
		energy = s.readFloat();
	}

	@Override
	public void write(ObjectOutputStream s)
			throws IOException {
		s.writeFloat((float) endurance);
		s.writeFloat((float) energy);
	}

}
