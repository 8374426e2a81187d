/*
 * Integer tile coordinate pair; equality compares both coordinates, and distanceSquared returns
 * the squared distance without a root.
 */
package de.pelrozo.xcannon.game;

/**
 * Abstraction for a simple point
 */
public class Point {
	public int tileX, tileY;
	
	public Point() {}
	public Point(int x, int y) {
		tileX = x;
		tileY = y;
	}
	
	public Point(Point other) {
		tileX = other.tileX;
		tileY = other.tileY;
	}
	
	/**
	 * Points (0,0) and (3,4) give 9 + 16 = 25.
	 */
	public final int distanceSquared(Point other) {
		int dx = other.tileX - tileX;
		int dy = other.tileY - tileY;
		return dx*dx + dy*dy;
	}
	
	@Override
	public boolean equals(Object other) {
		boolean eq = false;
		if(other instanceof Point) {
			Point pother = (Point) other;
			eq = tileX == pother.tileX && tileY == pother.tileY;
		}
		return eq;
	}
}
