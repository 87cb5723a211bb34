/*
 * Defines the engine-neutral sound API. Sounds are registered from a stream and played afterwards
 * by the returned int, each play gives a SoundSource handle, and the listener pose is set
 * separately.
 */
package net.talbenix.glui.sound;

import java.io.Closeable;
import java.io.InputStream;

import net.talbenix.glui.amount.Vector;

public abstract class AudioSystem implements Closeable {
	@Override
	public abstract void close();

	/**
	 * Plays at the origin with zero velocity.
	 */
	public SoundSource playSound(int soundNum, float gain, boolean loop) {
		return playSound(soundNum, Vector.ZERO, Vector.ZERO, gain, loop);
	}

	public abstract SoundSource playSound(int soundNum, Vector pos, Vector speed, float gain, boolean loop);

	public abstract int registerSound(InputStream is);

	public abstract void update();

	/**
	 * Places the listener at the origin, not moving, looking along +Z with +Y up.
	 */
	public void resetListener() {
		setListener(Vector.ZERO, Vector.Z_AXIS, Vector.Y_AXIS, Vector.ZERO);
	}

	public abstract void setListener(Vector pos, Vector at, Vector up, Vector speed);
}
