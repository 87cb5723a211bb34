/*
 * Endurance and weight contract shared by machines and parts; energy use is derived from initial
 * endurance, and alive means remaining endurance above zero.
 */
package net.talbenix.craftalos.game;

public interface MachineProperty {

	int getWeight();

	double getInitialEndurance();

	double getRemainEndurance();

	void setEndurance(double endurance);

	void resetEndurance();

	default double getEnergyUse() {
		return getInitialEndurance() * 0.00083;
	}

	default boolean isAlive() {
		if (getRemainEndurance() > 0) {
			return true;
		}
		return false;
	}

}
