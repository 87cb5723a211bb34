/*
 * Plays one preloaded buffer, looping or not, and starts it as soon as it is built. It counts as
 * finished once it has been stopped by flag or once OpenAL no longer reports it as playing, for
 * example after a non-looping sound ends. update then deletes the source.
 */
package net.talbenix.glui.sound_lwjgl;

import static org.lwjgl.openal.AL10.*;

import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.system.GluiConfig;

class BufferedSoundSource extends ALSoundSource {
	BufferedSoundSource(SoundManager.SoundBuffer sound, Vector pos, Vector speed, float gain, boolean loop, GluiConfig config) {
		super(pos, speed, gain, config);

		alSourcei(getSourcePointer(), AL_BUFFER, sound.getBufferPointer());
		alSourcei(getSourcePointer(), AL_LOOPING, loop ? 1 : 0);

		alSourcePlay(getSourcePointer());
	}

	@Override
	public boolean update() {
		if (!isPlaying()) {
			free();
			return true;
		}
		return false;
	}

	@Override
	public boolean isPlaying() {
		if (!isStopped() && alGetSourcei(getSourcePointer(), AL_SOURCE_STATE) == AL_PLAYING)
			return true;
		return false;
	}
}
