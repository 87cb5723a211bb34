/*
 * Holds a linear and a rotational velocity. The setters and accumulate methods write into the same
 * two vectors, and the getters return those live instances.
 */
package net.talbenix.craftalos.phisics;

import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.amount.Vector;

public class Movement {
	private static final double MIN_MOVE = 0.0075;
	private static final double MIN_ROTATION = 0.0039;
	private final MutVector move = new MutVector();
	private final MutVector rotate = new MutVector();

	public Movement() {
		reset();
	}
	
	public void reset() {
		setMove(Vector.ZERO);
		setRotate(Vector.ZERO);
	}
	
	public void set(Movement m) {
		setMove(m.getMove());
		setRotate(m.getRotate());
	}

	public Vector getMove() {
		return move;
	}

	public void setMove(final Vector move) {
		this.move.set(move);
	}

	public Vector getRotate() {
		return rotate;
	}

	public void setRotate(final Vector rotate) {
		this.rotate.set(rotate);
	}
	
	public void accl(Movement accl) {
		acclMove(accl.getMove());
		acclRotate(accl.getRotate());
	}
	
	public void acclMove(Vector accl) {
		move.add(accl);
	}
	
	public void acclRotate(Vector accl) {
		rotate.add(accl);
	}
	
	double calcActiveScore() {
		// Each part is measured in units of its threshold, so a move of 0.015 with no rotation
		// scores 2.
		final double score = ((getMove().getSize()/MIN_MOVE) + (getRotate().getSize()/MIN_ROTATION));
		// Any negative result is logged and then clamped to 0.
		if(score >= 0)
			return score;
		else {
			System.err.println("active score = " + score);
			return 0;
		}
	}
}
