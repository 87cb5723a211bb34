/*
 * Draws the predicted flight path of a machine's shot as a chain of thin translucent boxes. The
 * owner calls set with the current position and speed. set averages the recent speeds, and
 * getModel replays a gravity-and-drag step from that state. update does nothing, so the entity
 * stays until disable is called and EntityParent then drops it.
 */
package net.talbenix.craftalos.entity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;

import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.game.TextureEnum;
import net.talbenix.craftalos.phisics.PhysicsParent;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.model.Model;
import net.talbenix.glui.model.ModelGroup;
import net.talbenix.glui.model.model.BoxShape;

public class BulletPredict extends Entity {

    /**
     * Holds up to four recent speeds and is created only by the machine constructor, so set needs
     * an instance built that way.
     */
    private final List<MutVector> speedBuf;
	private final MutVector speed = new MutVector();
	private boolean enable = true;

	private int parentId = -1;

	public BulletPredict(Machine machine) {
		super(Type.BULLET_PREDICT);
		parentId = machine.getModel().id;
		this.speedBuf = new LinkedList<>();
	}

	public BulletPredict(int id) {
		super(id, Type.BULLET_PREDICT);
		this.speedBuf = null;
	}

	@Override
	public void update(Model world, EntityParent parent) {}

	public void set(Vector pos, Vector speed) {
		this.pos.set(pos);
		// keep the last few speeds and use their average to smooth the prediction
        MutVector v;
        if (this.speedBuf.size() >= 4)
            v = this.speedBuf.remove(0);
        else
            v = new MutVector();
        this.speedBuf.add(v.set(speed));
        this.speed.set(Vector.ZERO);
        this.speedBuf.stream().forEach(s -> this.speed.add(s));
        // Example: buffered speeds 4 and 6 along X average to 5.
        this.speed.scale(1.0 / this.speedBuf.size());
	}

	public int getParentId() {
		return parentId;
	}

	public void disable() {
		enable = false;
	}

	@Override
	public boolean isEnable() {
		return enable;
	}

	@Override
	public Model getModel() {
		ModelGroup m = new ModelGroup();

		MutVector pos = new MutVector().set(this.pos);
		MutVector speed = new MutVector().set(this.speed);
		// The first 10 steps run without drawing, so the path starts a little ahead of the given
		// position.
		for (int i = 0; i < 1e1; i++) {
			speed.add(PhysicsParent.GRAVITY_FORCE, 0.15);
			// Drag here is a fixed 0.9999 per step, unlike Bullet's weight-based drag.
			speed.scale(0.9999);
			pos.add(speed);
		}
		MutVector oldPos = new MutVector().set(pos);
		// The loop runs 1990 steps and draws at i = 0, 30, ..., 1980, giving 67 boxes, each
		// spanning the steps since the previous one.
		for (int i = 0; i < 1e3 * 1.99; i++) {
			speed.add(PhysicsParent.GRAVITY_FORCE, 0.15);
			speed.scale(0.9999);
			pos.add(speed);
			if (i % 30 == 0) {
				MutVector v = new MutVector().set(oldPos, pos);
				BoxShape b = new BoxShape(0.5f, 0.5f, (float)v.getSize(), TextureEnum.WHITE.getAsInfo());
				b.setColor((byte)0x99);
				b.setOpaque(false);
				// The box is built along Z. y is the turn about Y that brings its projection onto
				// the segment; after undoing y on v, x is the tilt about X. Rotating by x and then
				// y lines the box up with the segment.
				double y = Vector.angle(Vector.Z_AXIS, new MutVector().set(v).toOrthogonal(Vector.Y_AXIS), Vector.Y_AXIS);
				v.rotate(Vector.Y_AXIS, -y);
				double x = Vector.angle(Vector.Z_AXIS, v, Vector.X_AXIS);
				b.rotateP(Vector.ZERO, Vector.X_AXIS, x);
				b.rotateP(Vector.ZERO, Vector.Y_AXIS, y);
				// Centers the box at the 1:1 division between the two ends, which is the segment's
				// midpoint.
				b.moveP(MutVector.iDivision(pos, oldPos, 1, 1));
				m.addModels(b);
				oldPos.set(pos);
			}
		}

		return m;
	}

    /**
     * Reads fields in the order write wrote them; only the averaged speed travels, not the buffer.
     */
    public void read(ObjectInputStream s) throws IOException {
    	speed.read(s);
    	parentId = s.readInt();
    }

    public void write(ObjectOutputStream s) throws IOException {
    	speed.write(s);
    	s.writeInt(parentId);
    }

    public void copy(Entity e) {
		super.copy(e);
		BulletPredict bp = (BulletPredict)e;
		speed.set(bp.speed);
		parentId = bp.parentId;
	}

	@Override
	protected Entity clone(int id) {
		BulletPredict b = new BulletPredict(id);
		b.speed.set(speed);
		b.parentId = parentId;
		return b;
	}
}
