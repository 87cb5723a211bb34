/*
 * Plays a sequence of keyframe poses. Each frame() call advances a fractional position by
 * frames.size() / length, so one full pass over the keyframes takes about length calls, and
 * returns a blend of the two neighbouring keyframes weighted by the fractional part. Keyframes are
 * copied into new vectors when added. They can be read from text files or from a directory of
 * numbered files. Loop mode wraps back to the first keyframe, while non-loop mode holds on the
 * last one.
 */
package net.talbenix.glui.animation;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;
import net.talbenix.glui.system.utils.FileUtils;

public class FrameAnimator extends Animator {
	private final List<Map<String, Vector>> frames = new ArrayList<>();
	
	private final double length;
	private final boolean loop;
	
	/**
	 * Fractional keyframe index; the integer part selects poseA and the remainder is the blend
	 * amount.
	 */
	private double anim = 0;
	
	public FrameAnimator(final double length, final boolean loop) {
		this.length = length;
		this.loop = loop;
	}
	
	@Override
	public void reset() {
		anim = 0;
	}
	
	public void addFrame(final Map<String, MutVector> pose) {
		final Map<String, Vector> frame = new HashMap<>();
		// Each vector is copied into a new MutVector, so later edits to the caller's map do not
		// change stored frames.
		pose.entrySet().stream().forEach(e -> frame.put(e.getKey(), new MutVector().set(e.getValue())));
		frames.add(frame);
	}
	
	public void addFrame(String file) {
		addFrame(loadPose(file));
	}
	
	public void loadFrames(String dirName) {
		final File dir = new File(FileUtils.APP_DIR + dirName);
		// Files are sorted by their numeric name, so 2.txt comes before 10.txt; plain string order
		// would put 10.txt first.
		Arrays.stream(dir.listFiles())
			.filter(f -> f.isFile() && f.getName().matches("[0-9]+\\.txt"))
			.sorted((a, b) -> Integer.compare(
					Integer.parseInt(a.getName().replaceAll("([0-9]+)\\.txt", "$1")),
					Integer.parseInt(b.getName().replaceAll("([0-9]+)\\.txt", "$1"))))
			.forEach(f ->
				addFrame(dirName + File.separatorChar + f.getName()));
	}
	
	@Override
	public Map<String, Vector> frame() {
		// The position advances before sampling. Example: 4 frames and length 40 add 0.1 per call;
		// after 15 calls anim is 1.5, which blends frames 1 and 2 at 0.5.
		anim += frames.size() / length;
		if (loop) {
			if (anim >= frames.size()) {
				// The whole position resets to 0 and any fraction past the end is dropped. poseB
				// then wraps with modulo, so the last frame blends into frame 0.
				anim = 0;
			}
			final Map<String, Vector> poseA = frames.get((int) anim);
			final Map<String, Vector> poseB = frames.get(((int) anim + 1) % frames.size());
			return blend(anim - (int) anim, poseA, poseB);
		} else {
			if (anim >= frames.size() - 1) {
				anim = frames.size() - 1;
			}
			final Map<String, Vector> poseA = frames.get((int) anim);
			// Once anim is clamped to the last index, poseA and poseB are the same frame and the
			// pose holds still.
			final Map<String, Vector> poseB = frames.get(Math.min((int) anim + 1, frames.size() - 1));
			return blend(anim - (int) anim, poseA, poseB);
		}
	}
	
	private static Map<String, MutVector> loadPose(String file) {
		final Map<String, MutVector> pose = new HashMap<>();
		try {
			final String content = FileUtils.loadFile(file);
			content.lines().forEach(line -> {
				// A line is expected as a name, a space, then "(x, y, z)". The name is taken up to
				// the first space and the vector from between the first parentheses.
				final String name = line.substring(0, line.indexOf(" "));
				final String[] vec = line.substring(line.indexOf("(") + 1, line.indexOf(")")).split(",");
				pose.put(name, new MutVector());
				pose.get(name).set(Double.parseDouble(vec[0].trim()),
								   Double.parseDouble(vec[1].trim()),
								   Double.parseDouble(vec[2].trim()));
			});
		} catch (FileNotFoundException e) {
			// When the file is not found, the stack trace is printed and an empty pose is
			// returned.
			e.printStackTrace();
		}
		return pose;
	}
}
