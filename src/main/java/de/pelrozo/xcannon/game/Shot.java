/*
 * Timed blast marker at a point; Castle.updateShots counts timer down and uses radius.
 */
package de.pelrozo.xcannon.game;

public final class Shot extends Point
{
	public Shot(Point source, int timer, int radius)
	{
		this.tileX = source.tileX;
		this.tileY = source.tileY;

		this.timer = timer;
		this.radius = radius;
	}

	int timer = 3;
	final int radius;
}
