/*
 * Builds the offsets of a circle outline around the origin with the integer midpoint method, then
 * adds stair points to close diagonal gaps; the result can hold the same point more than once.
 */
package de.pelrozo.xcannon.game;

import java.util.ArrayList;

public final class CircleOutline
{
	public static ArrayList<Point> circleOffsets(final int radius){
		int raus = 0; 
		int reinr = radius;
		// d is the midpoint decision value. raus climbs from 0 while reinr falls from the radius,
		// and each pass reflects one point into all eight octants; for radius 1 the loop runs once
		// and gives eight entries on four distinct axis points.
		int d = 1 - radius;

		final ArrayList<Point> result = new ArrayList<Point>();

		while (reinr >= raus) {
			result.add(new Point(reinr, raus));
			result.add(new Point(raus, reinr));
			result.add(new Point(-reinr, raus));
			result.add(new Point(-raus, reinr));
			result.add(new Point(-reinr, -raus));
			result.add(new Point(-raus, -reinr));
			result.add(new Point(reinr, -raus));
			result.add(new Point(raus, -reinr));
			raus++;
			if (d < 0) d += 2*raus+1;
			else {
				reinr--;
				d += 2* (raus-reinr+1);
			}
		}
		
		final ArrayList<Point> treppeln = new ArrayList<Point>(); //extra points shifted by 1 pixel to close diagonal gaps
		for(final Point p: result)
		{
			int dx = (p.tileX > 0) ? 1 : -1;
			int dy = (p.tileY > 0) ? 1 : -1;
			// A stair point one step toward the y axis is added only when neither it nor the point
			// one step outward in y already exists.
			if (!containsPoint(p.tileX-dx,p.tileY,result) &&
				!containsPoint(p.tileX,p.tileY+dy,result))
				{
					treppeln.add(new Point(p.tileX-dx,p.tileY));
				}
		}
		result.addAll(treppeln);
		
		return result;
	}

	private static boolean containsPoint(int x, int y, final ArrayList<Point> points)
	{
		// Uses a linear scan, so the stair pass grows with the square of the point count.
		for(Point p: points) if (p.tileX == x && p.tileY == y) return true;
		return false;
	}
}
