/*
 * Holds one cannon's base and tip positions, its aim and a fired flag. The setters clamp angle to
 * 0..90 and power to 20..100, and reset restores the 45 and 50 defaults and clears fired.
 */
package de.pelrozo.xcannon.game;

public final class Cannon
{
	private Point base = new Point();
	private Point tip = new Point();
	private int angle = 45;
	private int power = 50;
	private boolean fired = false;

	/**
	 * Copies the coordinates, so later changes to the argument points don't move the cannon.
	 */
	public Cannon(Point base, Point tip)
	{
		this.base.tileX = base.tileX;
		this.base.tileY = base.tileY;
		this.tip.tileX = tip.tileX;
		this.tip.tileY = tip.tileY;
	}

	/**
	 * Returns the held point itself, so callers that change it move the cannon.
	 */
	public final Point getBase()
	{
		return this.base;
	}

	public final void setAngle(final int angle)
	{
		this.angle = angle;
		if (this.angle < 0) this.angle = 0;
		if (this.angle > 90) this.angle = 90;
	}

	public final Point getTip()
	{
		return this.tip;
	}

	public final void setPower(final int power)
	{
		this.power = power;
		if (this.power < 20) this.power = 20;
		if (this.power > 100) this.power = 100;
	}

	public final int getAngle()
	{
		return this.angle;
	}

	public final int getPower()
	{
		return this.power;
	}

	public final boolean isFired()
	{
		return this.fired;
	}

	public final void markFired()
	{
		this.fired = true;
	}

	public final void reset()
	{
		this.fired = false;
		this.angle = 45;
		this.power = 50;
	}
}
