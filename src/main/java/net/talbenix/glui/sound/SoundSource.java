/*
 * A handle to one playing sound that callers can stop, change the gain of, or ask whether it is
 * still playing.
 */
package net.talbenix.glui.sound;

public abstract class SoundSource {
	public abstract void stop();

	public abstract void setGain(float gain);

	public abstract boolean isPlaying();
}
