package net.talbenix.glui.animation;

import java.util.Map;

import net.talbenix.glui.amount.Vector;

/**
 * Plays animA for about length frames, then switches to animB with no blend.
 */
public class ConnectedAnimator extends Animator {
	private final double length;
	
	private Animator animA;
	private Animator animB;
	
	private double t = 0;
	
	/**
	 * ConnectedAnimator plays the start animator, then switches to the end animator.
	 * @param length Length of connection
	 * @param animA Start animator
	 * @param animB End animator
	 */
	public ConnectedAnimator(final double length, final Animator animA, final Animator animB) {
		this.length = length;
		this.animA = animA;
		this.animB = animB;
	}
	
	@Override
	public Map<String, Vector> frame() {
		if (t < 1) {
			// A length of 10 adds 0.1 per call, so the switch happens on the tenth call.
			t += 1 / length;
			if (t >= 1) {
				t = 1;
				animA = null;
			}
		}
		return (t == 1 ? animB : animA).frame();
	}
}
