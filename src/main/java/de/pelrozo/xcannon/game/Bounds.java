package de.pelrozo.xcannon.game;

/**
 * A box in world pixels. Y grows upward, so top is the larger y and bottom the smaller.
 */
public final class Bounds {
	public int top, left, right, bottom;

	public Bounds(int top, int left, int right, int bottom) {
		this.top = top;
		this.left = left;
		this.right = right;
		this.bottom = bottom;
	}
}
