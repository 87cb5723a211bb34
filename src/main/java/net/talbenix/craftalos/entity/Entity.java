/*
 * Base of every world entity: a fixed id, a type tag and a position, plus hooks for per-tick
 * update, liveness, drawing and subclass data. writeEntity and readEntity frame the subclass data
 * with the id, the type ordinal and the position. readEntity picks the subclass from the type.
 * Identity is the id alone, so a clone equals its original.
 */
package net.talbenix.craftalos.entity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import net.talbenix.glui.amount.FastSerializable;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Model;

public abstract class Entity implements Cloneable, FastSerializable {

	/**
	 * Atomic because entities are also created inside EntityParent's parallel updates.
	 */
	private static final AtomicInteger nextId = new AtomicInteger(0);
	private final int id;
	private final Type type;
	
	protected final MutVector pos = new MutVector();

	protected Entity(Type type) {
		this(nextId.getAndIncrement(), type);
	}
	
	protected Entity(int id, Type type) {
		this.id = id;
		this.type = type;
	}
	
	public int getId() {
		return id;
	}

	public Vector getPos() {
		return pos;
	}
	
	public abstract void update(Model world, EntityParent parent);

	public abstract boolean isEnable();

	public abstract Model getModel();

	protected abstract Entity clone(int id);

	public void copy(Entity e) {
		pos.set(e.getPos());
	}

	/**
	 * Keeps the same id, so the copy equals and hashes like the original. The subclass clone
	 * copies its own fields, and this method copies pos.
	 */
	public final Entity clone() {
		Entity e = clone(id);
		e.pos.set(getPos());
		return e;
	}

    public final boolean equals(Object o) {
    	if (o != null && o instanceof Entity) {
    		if (id == ((Entity)o).id)
    			return true;
    		else
    			return false;
    	} else
    		return false;
    }

    public final int hashCode() {
    	return id;
    }
    
    public static Entity readEntity(ObjectInputStream s) throws IOException {
    	int id = s.readInt();
    	// The ordinal is the wire format, so reordering Type changes what streams written earlier
    	// decode to. An out-of-range value throws ArrayIndexOutOfBoundsException, not IOException.
    	Type type = Type.values()[s.readInt()];

		Entity e = null;
    	switch (type) {
    	case BULLET:
    		e = new Bullet(id);
    		break;
    	case EXPLODE:
    		e = new Explode(id);
    		break;
    	case FLAG:
    		e = new Flag(id);
    		break;
    	case SOUND:
    		e = new Sound(id);
    		break;
		case BULLET_PREDICT:
    		e = new BulletPredict(id);
    		break;
    	default:
    		throw new IOException("unknown entity: " + type);
    	}

    	// Position comes first and subclass data second, matching the order writeEntity uses.
    	e.pos.read(s);
    	e.read(s);
    	return e;
    }

	public final void writeEntity(ObjectOutputStream s) throws IOException {
    	s.writeInt(id);
    	s.writeInt(type.ordinal());

		pos.write(s);
    	write(s);
	}
	
	protected enum Type {
		BULLET, EXPLODE, FLAG, SOUND, BULLET_PREDICT;
	}
}
