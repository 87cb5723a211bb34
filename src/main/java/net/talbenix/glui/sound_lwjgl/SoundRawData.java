/*
 * Decodes an Ogg Vorbis stream with stb_vorbis into interleaved 16-bit samples in native memory,
 * along with their channel count and sample rate. The constructor does all decoding, and close
 * frees the samples, so getData must not be used after close.
 */
package net.talbenix.glui.sound_lwjgl;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import org.lwjgl.stb.STBVorbis;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.libc.LibCStdlib;

public class SoundRawData implements Closeable {

    private int channels;
    private int sampleRate;
    private ShortBuffer rawAudioBuffer;

    public SoundRawData(final InputStream is) throws IOException {
        try(MemoryStack stack = MemoryStack.stackPush()){
            IntBuffer channelsBuffer   = stack.mallocInt(1);
            IntBuffer sampleRateBuffer = stack.mallocInt(1);
            // Input over one million bytes makes put throw BufferOverflowException.
            ByteBuffer mem = ByteBuffer.allocateDirect(1000000);
            try (BufferedInputStream bis = new BufferedInputStream(is)) {
                mem.put(bis.readAllBytes());
                // Resets the position to zero so decoding starts at the first byte.
                mem.rewind();
            }
            // Returns null if decoding fails; channel count and rate come back through the one-int
            // buffers.
            rawAudioBuffer = STBVorbis.stb_vorbis_decode_memory(mem, channelsBuffer, sampleRateBuffer);

            //Retrieve the extra information that was stored in the buffers by the function
            channels = channelsBuffer.get(0);
            sampleRate = sampleRateBuffer.get(0);
        }

    }

    public int getChannels() {
        return channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public ShortBuffer getData() {
        return rawAudioBuffer;
    }

    public double getDuration() {
        // Remaining counts shorts of all channels, so 88200 shorts at 44100 Hz stereo gives 1.0
        // second.
        return (double) rawAudioBuffer.remaining() / (sampleRate * channels);
    }

    @Override
    public void close() {
        // The decoder allocated this memory natively, so it is released with the C free call.
        if (rawAudioBuffer != null) LibCStdlib.free(rawAudioBuffer);
    }
}
