/*
 * Carries one block of 16-bit samples for a live stream, together with a smoothed loudness
 * estimate and an optional position. The loudness decides the mute flag. For a muted frame,
 * serialization sends only the length and the flag, so the reader gets an all-zero block of the
 * same size.
 */
package net.talbenix.glui.sound_lwjgl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.talbenix.glui.amount.FastSerializable;
import net.talbenix.glui.amount.Vector;

public final class StreamingSoundFrame implements FastSerializable {
	private static final float RANGE = 65535;

	private static final float THRESHOLD = 1 / 15f;

	private short[] samples;
	private float volume;
	private boolean mute = true;
	private Vector pos;

	public StreamingSoundFrame() {
	}

	public StreamingSoundFrame(short[] samples, StreamingSoundFrame old) {
		this(samples, old.getVolume(), null);
	}

	public StreamingSoundFrame(short[] samples, float oldVolume, Vector pos) {
		this.samples = samples;
		this.pos = pos;
		calcVolume(oldVolume);
	}

	private void calcVolume(float oldVolume) {
		// min and max start at 0, so the measured span always includes zero.
		int min = 0;
		int max = 0;
		for (int i = 0; i < samples.length; i++) {
			if (min > samples[i])
				min = samples[i];
			if (max < samples[i])
				max = samples[i];
		}
		// Three quarters of the old volume plus a quarter of this frame's peak-to-peak span over
		// the full 16-bit range. With old volume 0 and samples between -1000 and 1000, this gives
		// 2000 / 65535 / 4 ≈ 0.0076, which is below 1/15, so the frame is muted. A full-scale
		// swing gives 0.25 and is not muted.
		volume = oldVolume * (3 / 4f) + ((max - min) / RANGE) * (1 / 4f);
		mute = volume < THRESHOLD;
	}

	short[] getSamples() {
		return samples;
	}

	public boolean isMute() {
		return mute;
	}

	public float getVolume() {
		return volume;
	}

	@Override
	public void read(ObjectInputStream input) throws IOException {
		// Only the length, mute flag and samples travel; volume and position keep their field
		// defaults after reading.
		int length = input.readInt();
		samples = new short[length];
		mute = input.readBoolean();
		if (!mute)
			for (int i = 0; i < length; i++) {
				// Samples are written last-to-first and read back into mirrored slots, so the
				// original order is restored.
				samples[samples.length - i - 1] = input.readShort();
			}
	}

	@Override
	public void write(ObjectOutputStream output) throws IOException {
		output.writeInt(samples.length);
		output.writeBoolean(mute);
		if (!mute)
			for (int i = 0; i < samples.length; i++) {
				output.writeShort(samples[samples.length - i - 1]);
			}
	}

	public void setPos(Vector pos) {
		this.pos = pos;
	}

	public Vector getPos() {
		return pos;
	}
}
