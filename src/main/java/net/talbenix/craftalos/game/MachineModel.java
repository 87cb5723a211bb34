/*
 * Is the model group for a whole machine. touchTest against itself collects block contacts between
 * every pair of registered parts. Comparing with any other model is handed to ModelGroup.
 */
package net.talbenix.craftalos.game;

import java.util.Collection;
import java.util.stream.Collectors;

import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.model.utils.TouchInfo;

public class MachineModel
extends ModelGroup {

	private static final long serialVersionUID = 1985767378700330646L;

	private final transient Machine machine;

	MachineModel (Machine machine) {
		new Part(machine, this);
		this.machine = machine;
	}


	@Override
	public Collection<TouchInfo> touchTest(Model m) {
		if (this != m) {
			return super.touchTest(m);
		}
		// Requiring p1's model id below p2's tests each unordered pair once and skips a part
		// against itself; pairs with no contacts contribute nothing.
		return machine.getAllParts()
				.parallelStream()
				.flatMap(p1 -> machine.getAllParts().parallelStream()
						.filter(p2 -> p1.getModel().id < p2.getModel().id)
						.map(p2 -> p1.partsTouchTest(p2))
						.filter(list -> list != null && !list.isEmpty())
						.flatMap(list -> list.stream()))
				.collect(Collectors.toList());
	}
}
