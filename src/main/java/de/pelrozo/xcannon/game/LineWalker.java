/*
 * Walks the integer points of a straight line from a start point to an end point with Bresenham's
 * error method, one point per call to step.
 */
package de.pelrozo.xcannon.game;

public final class LineWalker
{
	private int dx,dy,stepX,stepY,error,x,y,targetX,targetY;

	public LineWalker(int x1, int y1, int x2, int y2)
	{
		reset( x1, y1, x2, y2);
	}
	
	public final int getX() {
		return this.x;
	}

	public final void reset(int x1, int y1, int x2, int y2)
	{
		this.dx = Math.abs(x2-x1); 
		this.stepX = x1 < x2 ? 1 : -1; 
		this.dy = -Math.abs(y2-y1);
		this.stepY = y1 < y2 ? 1 : -1;
 
		this.error = this.dx+this.dy;
		this.x = x1;
		this.y = y1;
		this.targetX = x2;
		this.targetY = y2;
	}

	public final int getY() {
		return this.y;
	}

	/**
	 * Returns false once the end is reached; otherwise it moves one point and returns true. From
	 * (0,0) to (3,1) it visits (1,0), (2,1) and (3,1).
	 */
	public final boolean step()
	{
		if (this.x == this.targetX && this.y == this.targetY) return false;
		final int error2 = 2 * this.error;
		if(error2 > this.dy) {
			this.error +=this.dy;
			this.x += this.stepX;
		}
		if(error2 < this.dx) {
			this.error +=this.dx; 
			this.y += this.stepY;
		}
		
		return true;
	}
}
