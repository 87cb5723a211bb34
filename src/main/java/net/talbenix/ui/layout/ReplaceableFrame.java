/*
 * Swaps its single child lazily: replace only records a pending component under the instance lock.
 * The next layout pass takes the same lock, clears the frame, adds the pending component and
 * resets it to null. It then runs the frame's normal layout.
 */
package net.talbenix.ui.layout;

import net.talbenix.ui.core.Component;
import net.talbenix.ui.core.DisplayInfo;

/**
 * 一可以替换子构件的框
 */
public class ReplaceableFrame extends FrameLayout {

    /**
     * 指定要替换的子构件
     */
    private Component child = null;

    /**
     * @param display 应用上下文
     */
    public ReplaceableFrame(DisplayInfo display) {
        super(display);
    }

    /**
     * @param display 应用上下文
     * @param child 子构件
     */
    public ReplaceableFrame(DisplayInfo display, Component child) {
        super(display, child);
    }

    /**
     * 替换子构件元素
     * @param child 新的子构件
     */
    public void replace(Component child) {
        synchronized (this) {
            this.child = child;
        }
    }

    @Override
    protected void layout(int x, int y, int width, int height) {
        synchronized (this) {
            if (child != null)  {
                clear();
                add(child);
                child = null;
            }
        }
        super.layout(x, y, width, height);
    }
}
