/*
 * Particle that also steps through animation frames: frame advances every frameDelay ticks, and
 * once past the last frame update returns true unless looping holds the sprite there.
 */
package de.pelrozo.xcannon.game;

public final class SpriteEffect extends Particle
{
	public int maxFrames = 1;
	public int frame = 0;
	public int frameDelay = 3;
	public boolean looping = false; //keep effect alive after the last frame
	public int tick = 0;

	@Override
	public final boolean update(final float diffX, final float diffY)
	{
		super.update(diffX, diffY);
		
		this.tick++;
		if (this.tick >= this.frameDelay)
		{
			this.frame ++;
			this.tick = 0;
		}
		
		if (this.frame >= this.maxFrames)
		{
			this.frame = this.maxFrames - 1;
			if (!this.looping) return true;
		}
		return false;
	}
}
