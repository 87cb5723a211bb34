/*
 * Paces a loop to a fixed frame rate by sleeping until a scheduled deadline after each frame, and
 * estimates the achieved rate from the last 32 frame timestamps.
 */
package net.talbenix.glui.system.utils;

import java.util.function.Supplier;

/**
 * Keeps frame rate to a certain value.
 */
public class FPSKeeper {
    private final long targetInterval;
    private long time;
    
    private final long[] frameTimes = new long[32];
    private int frameIndex = 0;
    private double fps = 0;
    
    public FPSKeeper() {
        this(60);
    }

    public FPSKeeper(int fps) {
        // Interval in nanoseconds, e.g. 60 gives 16,666,666; zero throws ArithmeticException.
        targetInterval = (long) (1000l/*ms/s*/ * 1000l/*us/ms*/ * 1000l/*ns/us*/ / fps);
    }

    public void loop(Supplier<Boolean> onFrame) {
        while (onFrame.get()) {
            keep();
        }
    }

    public void keep() {
        long now = System.nanoTime();
        // sleep.
        if (time > now) {
            try {
                Thread.sleep((time - now) / 1000000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // set next loop time.
        if (time + targetInterval > now) {
            time += targetInterval;
        } else {
            time = now + targetInterval;
        }
        int next = (frameIndex + 1) % frameTimes.length;
        frameTimes[frameIndex] = now;
        
        // count fps.
        fps = 1e9/* ns/s */ / (frameTimes[frameIndex] - frameTimes[next]) * (frameTimes.length - 1);
        frameIndex = next;
    }

    public double getFps() {
        return fps;
    }
}
