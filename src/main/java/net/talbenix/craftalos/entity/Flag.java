/*
 * Marks a machine with a tall orange pole and a cloth that follow the center of the machine's root
 * part on each update. It reports itself enabled only while the machine's remaining endurance is 0
 * or less. If it is added while the machine still has endurance, EntityParent removes it after
 * that same update.
 */
package net.talbenix.craftalos.entity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.talbenix.craftalos.game.ColorEnum;
import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.model.model.BoxShape;

public class Flag extends Entity {

	private final Machine machine;

	public Flag(Machine machine) {
		super(Type.FLAG);
		this.machine = machine;
	}
	
	public Flag(int id) {
		super(id, Type.FLAG);
		this.machine = null;
	}

	@Override
	public void update(Model world, EntityParent parent) {
		pos.set(machine.getRootPart().getCenter());
	}

	@Override
	public boolean isEnable() {
		if (machine.getRemainEndurance() <= 0)
			return true;
		return false;
	}

	@Override
	public Model getModel() {
		ModelGroup m = new ModelGroup();
		BoxShape b = new BoxShape(1, 25, 1, TextureEnum.WHITE.getAsInfo());
		b.setColor(ColorEnum.MAP_ORANGE.getRgba());
		// Raised by half of its 25 height.
		b.moveP(Vector.Y_AXIS, 12.5);
		BoxShape b2 = new BoxShape(16, 10, 0.5f, TextureEnum.WHITE.getAsInfo());
		b2.moveP(Vector.Y_AXIS, 19);
		// Shifted by half of its 16 width, so the cloth sticks out to one side of the pole near
		// its top.
		b2.moveP(Vector.X_AXIS, 8);
		m.addModels(b, b2);
		m.moveP(pos);
		return m;
	}

	/**
	 * Nothing is transferred, and a replica built from an id has no machine.
	 */
	public void read(ObjectInputStream s) throws IOException {}

	public void write(ObjectOutputStream s) throws IOException {}

	@Override
	protected Entity clone(int id) {
		return new Flag(id);
	}
}
