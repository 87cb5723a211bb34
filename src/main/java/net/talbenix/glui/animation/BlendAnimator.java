package net.talbenix.glui.animation;

import java.util.Map;

import net.talbenix.glui.amount.Vector;

/**
 * Crossfades from animA to animB over length frames, then plays animB alone.
 */
public class BlendAnimator extends Animator {
	private final double length;
	
	private Animator animA;
	private Animator animB;
	
	private double t = 0;

	/**
	 * BlendAnimator create blending frame between two animators in time.
	 * @param length Length of blending
	 * @param animA Start animator
	 * @param animB End animator
	 */
	public BlendAnimator(final double length, final Animator animA, final Animator animB) {
		this.length = length;
		this.animA = animA;
		this.animB = animB;
	}

	@Override
	public Map<String, Vector> frame() {
		if (t < 1) {
			// t grows by 1/length per call. For example, length 20 finishes after 20 frames. A
			// length of 0 gives Infinity, so animB takes over at once.
			t += 1 / length;
			if (t >= 1) {
				t = 1;
				// Once the blend completes, animA is released and never called again.
				animA = null;
			}
		}
		if (t == 1) {
			return animB.frame();
		}
		return blend(t, animA.frame(), animB.frame());
	}
}
