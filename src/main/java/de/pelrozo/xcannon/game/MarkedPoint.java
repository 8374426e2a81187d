/*
 * A Point with a one-way flag: mark sets it and nothing clears it.
 */
package de.pelrozo.xcannon.game;

public final class MarkedPoint extends Point {

	private boolean marked = false;

	public final boolean isMarked() {
		return marked;
	}

	public final void mark() {
		marked = true;
	}
}
