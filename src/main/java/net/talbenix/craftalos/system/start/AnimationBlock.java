/*
 * Runs one timed step of the start screen, one frame per call: the setup runs on the first call,
 * then the frame function gets progress cnt / length until length calls have passed.
 */
package net.talbenix.craftalos.system.start;

import java.util.function.Consumer;

/**
 * 一連の画面描画処理を管理するクラスです。
 *
 */
class AnimationBlock {

    private final double length;
    private final Runnable initialFunction;
    private final Consumer<Double> frameFunction;
    private int cnt;

    public AnimationBlock(int length, Runnable initialFunction, Consumer<Double> function) {
        cnt = 0;
        this.length = length;
        this.initialFunction = initialFunction;
        this.frameFunction = function;
    }

    /**
     * この一連の処理で一度画面を更新します。
     * 
     * @return この処理が終わったらtrue, 途中ならfalse.
     */
    public boolean frame() {
        if (cnt == 0) {
            this.initialFunction.run();
        }
        // Progress runs from 0 up to (length-1)/length, so 90 frames give 0 to 89/90. A length of
        // 0 gives 0/0.0 = NaN and ends after one call.
        this.frameFunction.accept(cnt / length);
        if (++cnt < length) {
            return false;
        }
        return true;
    }

}
