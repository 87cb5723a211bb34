package net.talbenix.glui.animation;

import java.util.HashMap;
import java.util.Map;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;

/**
 * Base class for per-frame pose sources. Each frame() call advances the animation one step and
 * returns joint name to vector.
 */
public abstract class Animator {
	public abstract Map<String, Vector> frame();
	
	public void reset() {
		System.err.println(getClass().getName() + " is not support reset");
	}
	
	/**
	 * Blend two poses based on amount t.
	 * @param t Blending amount (1 = 100% second pose)
	 * @param poseA Pose to blend (within t 0.0 - 1.0: to darger) 
	 * @param poseB Pose to blend (within t 0.0 - 1.0: to lighter)
	 * @return Blended pose
	 */
	protected static Map<String, Vector> blend(double t, Map<String, Vector> poseA, Map<String, Vector> poseB){
		final Map<String, Vector> pose = new HashMap<>();
		// Keys found in only one of the two poses pass through unblended. Only shared keys are
		// mixed by t.
		poseA.entrySet().stream().forEach(e -> pose.put(e.getKey(), e.getValue()));
		poseB.entrySet().stream().forEach(e ->{
			if (pose.containsKey(e.getKey())) {
				pose.put(e.getKey(), MutVector.iDivision(pose.get(e.getKey()), e.getValue(), t, 1 - t));
			} else {
				pose.put(e.getKey(), e.getValue());
			}
		});
		return pose;
	}
}
