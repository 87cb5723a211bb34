/*
 * Decodes Ogg Vorbis data into OpenAL buffers and hands out their list indices as sound ids. The
 * constructor registers every SoundEnum entry first, in declaration order. Each entry's stored id
 * therefore equals its ordinal, which is what get(SoundEnum) relies on. Sounds registered later
 * get the following indices.
 */
package net.talbenix.glui.sound_lwjgl;

import static org.lwjgl.openal.AL10.*;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.talbenix.glui.sound.SoundEnum;

import org.lwjgl.stb.STBVorbis;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.libc.LibCStdlib;

class SoundManager implements Closeable {
	private final List<SoundBuffer> sounds = new ArrayList<>();

	public SoundManager() {
		Arrays.stream(SoundEnum.values()).forEach(e -> e.setId(registerSound(getClass().getResourceAsStream(e.getFile()))));
	}

	public int registerSound(InputStream is) {
		sounds.add(new SoundBuffer(is));
		// Ids are list indices, and nothing is removed from the list, so earlier ids never shift.
		return sounds.size() - 1;
	}

	@Override
	public void close() {
		sounds.parallelStream().forEach(s -> s.free());
	}

	SoundBuffer get(int index) {
		return sounds.get(index);
	}

	SoundBuffer get(SoundEnum e) {
		return sounds.get(e.ordinal());
	}

	static class SoundBuffer {
		private int bufferPointer;
		private double time;

		int getBufferPointer() {
			return bufferPointer;
		}

		double getTime() {
			return time;
		}

		private SoundBuffer(InputStream is) {
			int channels;
			int sampleRate;
			ShortBuffer rawAudioBuffer;

			try (MemoryStack stack = MemoryStack.stackPush()) {
				// Allocate space to store return information from the function
				IntBuffer channelsBuffer = stack.mallocInt(1);
				IntBuffer sampleRateBuffer = stack.mallocInt(1);

				ByteBuffer mem = ByteBuffer.allocateDirect(0);
				// The whole stream is copied into direct memory because STB decodes from a native
				// buffer.
				try (BufferedInputStream bis = new BufferedInputStream(is)) {
					byte[] data = bis.readAllBytes();
					mem = ByteBuffer.allocateDirect(data.length);
					mem.put(data);
					mem.rewind();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Decoding yields interleaved 16-bit samples and writes the channel count and
				// sample rate into the two stack buffers. These must be read before the stack
				// frame is popped.
				rawAudioBuffer = STBVorbis.stb_vorbis_decode_memory(mem, channelsBuffer, sampleRateBuffer);

				// Retrieve the extra information that was stored in the buffers by the function
				channels = channelsBuffer.get(0);
				sampleRate = sampleRateBuffer.get(0);
			}
			// remaining counts samples across all channels. For example, 88200 stereo samples at
			// 44100 Hz give 88200 / (44100 * 2) = 1.0 seconds.
			time = (double) rawAudioBuffer.remaining() / (sampleRate * channels);
			int format = -1;
			// Only one or two channels map to a 16-bit OpenAL format.
			if (channels == 1) {
				format = AL_FORMAT_MONO16;
			} else if (channels == 2) {
				format = AL_FORMAT_STEREO16;
			}

			// Request space for the buffer
			bufferPointer = alGenBuffers();

			// Send the data to OpenAL
			alBufferData(bufferPointer, format, rawAudioBuffer, sampleRate);

			// Free the memory allocated by STB
			LibCStdlib.free(rawAudioBuffer);
		}

		private void free() {
			alDeleteBuffers(bufferPointer);
		}
	}
}
