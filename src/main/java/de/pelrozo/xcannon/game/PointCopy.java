/*
 * A Point built from an existing Point through Point's constructor that takes a Point.
 */
package de.pelrozo.xcannon.game;

public final class PointCopy extends Point {
	public PointCopy(Point point) {
		super(point);
	}
}
