/*
 * A translucent purple icosahedron flash of a given size. Each update removes a sixtieth of its
 * life, and EntityParent drops it once life is no longer positive.
 */
package net.talbenix.craftalos.entity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.talbenix.craftalos.game.ColorEnum;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.Shape;
import net.talbenix.glui.model.model.IcosahedronShape;

public class Explode extends Entity {
	private float size;
	private float life;

	public Explode(Vector pos, float size, float life) {
		super(Type.EXPLODE);
		this.pos.set(pos);
		this.size = size;
		this.life = life;
	}
	
	public Explode(int id) {
		super(id, Type.EXPLODE);
	}

	@Override
	public void update(Model world, EntityParent parent) {
		// Example: life 0.45 lasts 27 updates and 0.9 lasts 54.
		life -= 1.0 / 60.0;
	}

	@Override
	public boolean isEnable() {
		if (life > 0)
			return true;
		return false;
	}

	@Override
	public Model getModel() {
		Shape m = new IcosahedronShape(size, TextureEnum.WHITE.getAsInfo());
		m.setColor(ColorEnum.PURPLE.getTransparentRgba());
		m.moveP(pos);
		return m;
	}

    @Override
    public final void read(ObjectInputStream s) throws IOException {
    	// Only size is transferred, so a replica built from an id keeps life 0 and isEnable is
    	// false for it.
    	size = s.readFloat();
    }

    @Override
    public final void write(ObjectOutputStream s) throws IOException {
    	s.writeFloat(size);
    }

	@Override
	protected final Entity clone(int id) {
		Explode e = new Explode(id);
		e.size = size;
		return e;
	}
}
