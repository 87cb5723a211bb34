/*
 * Owns one OpenAL source and applies the shared setup: pitch 1, gain scaled by the configured
 * output volume, and position and velocity scaled by the AL unit with Z negated. Subclasses decide
 * in update when the source is done. stop only raises a flag that their isPlaying reads, so the
 * source is released on the next update rather than at once.
 */
package net.talbenix.glui.sound_lwjgl;

import static org.lwjgl.openal.AL10.*;

import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.sound.SoundSource;
import net.talbenix.glui.system.GluiConfig;

abstract class ALSoundSource extends SoundSource {
	private final GluiConfig config;

	private final int sourcePointer;
	private boolean stop = false;

	ALSoundSource(Vector pos, Vector speed, float gain, GluiConfig config) {
		this.config = config;

		sourcePointer = alGenSources();

		alSourcef(getSourcePointer(), AL_PITCH, 1);
		alSourcef(getSourcePointer(), AL_GAIN, gain * (float) config.getVolumeOut());

		alSource3f(getSourcePointer(), AL_POSITION, (float) pos.getX() * (float) config.getAlUnit(), (float) pos.getY() * config.getAlUnit(), (float) -pos.getZ() * (float) config.getAlUnit());
		alSource3f(getSourcePointer(), AL_VELOCITY, (float) speed.getX() * (float) config.getAlUnit(), (float) speed.getY() * config.getAlUnit(), (float) -speed.getZ() * (float) config.getAlUnit());
	}

	public GluiConfig getConfig() {
		return config;
	}

	protected int getSourcePointer() {
		return sourcePointer;
	}

	/**
	 * Returns true once the source has released its OpenAL resources, telling the owner to drop
	 * it.
	 */
	abstract boolean update();

	@Override
	public void stop() {
		stop = true;
	}

	protected boolean isStopped() {
		return stop;
	}

	@Override
	public void setGain(float gain) {
		alSourcef(getSourcePointer(), AL_GAIN, gain * (float) getConfig().getVolumeOut());
	}

	protected void free() {
		alDeleteSources(getSourcePointer());
	}
}
