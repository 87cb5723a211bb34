/*
 * Plays a live mono stream by double-buffering. Two 512-sample OpenAL buffers at 16384 Hz, each
 * about 31 ms long, stay queued, and update refills each buffer OpenAL has finished with the next
 * waiting frame. Missing frames are replaced with silence and counted. After 30 silent refills in
 * a row, the source reports itself finished and frees its source and buffers.
 */
package net.talbenix.glui.sound_lwjgl;

import static org.lwjgl.openal.AL10.*;

import java.util.ArrayDeque;
import java.util.Queue;

import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.system.GluiConfig;

class StreamingSoundSource extends ALSoundSource {
	private static final int SAMPLING_RATE = 16384;

	private static final int BUFFER_SIZE = 512;

	/**
	 * Shared silent block used when no frame has arrived; its zero position also moves the source
	 * back to the origin.
	 */
	private static final StreamingSoundFrame zeroFrame = new StreamingSoundFrame(new short[BUFFER_SIZE], 0, Vector.ZERO);

	private final Queue<StreamingSoundFrame> frames = new ArrayDeque<>();

	/**
	 * Number of consecutive refills that had no frame; any real frame resets it to 0.
	 */
	private int drop = 0;

	private final int[] buffers;

	StreamingSoundSource(Vector pos, Vector speed, float gain, GluiConfig config) {
		super(pos, speed, gain, config);

		buffers = new int[] { alGenBuffers(), alGenBuffers() };

		alBufferData(buffers[0], AL_FORMAT_MONO16, new short[BUFFER_SIZE], SAMPLING_RATE);
		alBufferData(buffers[1], AL_FORMAT_MONO16, new short[BUFFER_SIZE], SAMPLING_RATE);

		// Both buffers start out silent, so playback begins at once and update has buffers to
		// recycle.
		alSourceQueueBuffers(getSourcePointer(), buffers[0]);
		alSourceQueueBuffers(getSourcePointer(), buffers[1]);

		alSourcePlay(getSourcePointer());
	}

	@Override
	public boolean update() {
		int processed = alGetSourcei(getSourcePointer(), AL_BUFFERS_PROCESSED);

		while (processed-- > 0) {
			int buffer = alSourceUnqueueBuffers(getSourcePointer());

			// Drops the oldest frames until at most three are waiting before one is taken, so a
			// backlog cannot keep adding delay.
			while (frames.size() > 3)
				frames.poll();

			StreamingSoundFrame frame = frames.poll();
			if (frame == null) {
				frame = zeroFrame;
				drop++;
			} else
				drop = 0;

			alSource3f(getSourcePointer(), AL_POSITION, (float) frame.getPos().getX() * (float) getConfig().getAlUnit(), (float) frame.getPos().getY() * getConfig().getAlUnit(),
					(float) -frame.getPos().getZ() * (float) getConfig().getAlUnit());
			alBufferData(buffer, AL_FORMAT_MONO16, frame.getSamples(), SAMPLING_RATE);
			alSourceQueueBuffers(getSourcePointer(), buffer);
		}
		if (isPlaying()) {
			// If every queued buffer ran out before this update, OpenAL has stopped the source by
			// itself, so it is restarted here after refilling.
			if (alGetSourcei(getSourcePointer(), AL_SOURCE_STATE) != AL_PLAYING) {
				alSourcePlay(getSourcePointer());
			}
			return false;
		}

		// The buffers can go once the source that queues them is deleted.
		free();
		alDeleteBuffers(buffers);
		return true;
	}

	@Override
	public boolean isPlaying() {
		// 30 refills of 512 samples is about 0.94 s of missing input at 16384 Hz.
		if (drop < 30 && !isStopped())
			return true;
		return false;
	}

	void add(StreamingSoundFrame frame) {
		frames.add(frame);
	}
}
