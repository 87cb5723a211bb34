/*
 * Implements the sound API on OpenAL through LWJGL. The constructor opens the default device and
 * makes a context current, and only then creates the sound library, because creating buffers needs
 * a current context. Every started sound lands in one list of sources that update polls, whether
 * it is a one-shot buffered sound or a per-id stream. A source that reports true has already freed
 * itself and is dropped. Streams are keyed by caller ids and created when their first frame
 * arrives.
 */
package net.talbenix.glui.sound_lwjgl;

import static org.lwjgl.openal.AL10.*;
import static org.lwjgl.openal.ALC10.*;
import static org.lwjgl.openal.SOFTHRTF.ALC_HRTF_SOFT;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.sound.AudioSystem;
import net.talbenix.glui.system.GluiConfig;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALCCapabilities;

public class ALAudioSystem extends AudioSystem {
	private final GluiConfig config;

	private final long device;
	private final long context;
	private final SoundManager soundManager;
	private final List<ALSoundSource> sources = new ArrayList<>();
	/**
	 * Maps caller stream ids to their live streaming source; entries are pruned in update once the
	 * source leaves sources.
	 */
	private final Map<Integer, StreamingSoundSource> buffer = new HashMap<>();

	public ALAudioSystem(GluiConfig config, boolean useHrtf) {
		this.config = config;

		String defaultDeviceName = alcGetString(0, ALC_DEFAULT_DEVICE_SPECIFIER);
		device = alcOpenDevice(defaultDeviceName);
		// Attribute lists are zero-terminated key/value pairs; a lone 0 asks for defaults, and the
		// HRTF variant turns on the SOFT extension's HRTF switch.
		int[] attributes = { 0 };
		if (useHrtf) {
			attributes = new int[] { ALC_HRTF_SOFT, ALC_TRUE, 0 };
		}
		context = alcCreateContext(device, attributes);
		alcMakeContextCurrent(context);
		ALCCapabilities alcCapabilities = ALC.createCapabilities(device);
		AL.createCapabilities(alcCapabilities);

		// Gain falls off inversely with distance, and the distance is clamped to the reference and
		// maximum distances before use.
		alDistanceModel(AL_INVERSE_DISTANCE_CLAMPED);

		soundManager = new SoundManager();
	}

	@Override
	public void close() {
		soundManager.close();

		// Buffers are deleted before the context is destroyed, since AL deletions need the context
		// to still exist.
		alcDestroyContext(context);
		alcCloseDevice(device);
	}

	@Override
	public void update() {
		sources.removeIf(ALSoundSource::update);
		// Removing through the map's values view also drops the id entries, so a finished stream's
		// id starts a fresh source on its next frame.
		buffer.values().retainAll(sources);
	}

	@Override
	public ALSoundSource playSound(int soundNum, Vector pos, Vector speed, float gain, boolean loop) {
		BufferedSoundSource soundSource = new BufferedSoundSource(soundManager.get(soundNum), pos, speed, gain, loop, config);
		sources.add(soundSource);
		return soundSource;
	}

	@Override
	public int registerSound(InputStream is) {
		return soundManager.registerSound(is);
	}

	public void playStream(int id, StreamingSoundFrame frame) {
		// The first frame for an unknown id creates its source, so the get below always finds one.
		if (!buffer.containsKey(id))
			playStream(id);
		buffer.get(id).add(frame);
	}

	private void playStream(int id) {
		// Streams start at the origin with gain 1; each refill in the source's update moves it to
		// that frame's position.
		StreamingSoundSource streamingSource = new StreamingSoundSource(Vector.ZERO, Vector.ZERO, 1, config);
		sources.add(streamingSource);
		buffer.put(id, streamingSource);
	}

	@Override
	public void setListener(Vector pos, final Vector at, final Vector up, final Vector speed) {
		// Every vector passed to OpenAL is scaled by the configured AL unit and has its Z negated;
		// sources use the same mapping, so listener and source positions agree.
		alListener3f(AL_POSITION, (float) pos.getX() * (float) config.getAlUnit(), (float) pos.getY() * config.getAlUnit(),
				(float) -pos.getZ() * (float) config.getAlUnit());
		alListener3f(AL_VELOCITY, (float) speed.getX() * (float) config.getAlUnit(), (float) speed.getY() * config.getAlUnit(),
				(float) -speed.getZ() * (float) config.getAlUnit());
		// Orientation is one array: the "at" vector in slots 0 to 2, followed by "up" in slots 3
		// to 5.
		float[] data = new float[6];
		data[0] = (float) at.getX() * (float) config.getAlUnit();
		data[1] = (float) at.getY() * (float) config.getAlUnit();
		data[2] = (float) -at.getZ() * (float) config.getAlUnit();
		data[3] = (float) up.getX() * (float) config.getAlUnit();
		data[4] = (float) up.getY() * (float) config.getAlUnit();
		data[5] = (float) -up.getZ() * (float) config.getAlUnit();
		alListenerfv(AL_ORIENTATION, data);
	}
}
