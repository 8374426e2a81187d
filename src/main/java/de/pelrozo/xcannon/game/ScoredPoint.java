/*
 * Point carrying an integer score that starts at zero.
 */
package de.pelrozo.xcannon.game;

public final class ScoredPoint extends Point {
	public int score;
	
	public ScoredPoint() {
		score = 0;
	}

}
