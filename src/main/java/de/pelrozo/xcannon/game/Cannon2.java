package de.pelrozo.xcannon.game;

/**
 * Holds a sprite and wheel particle set by attach, a one-shot fired flag, and a ready flag that
 * setReady raises and attach clears.
 */
public final class Cannon2 extends Point {
	private boolean fired = false;
	private SpriteEffect sprite = null;
	private Particle wheel = null;
	private boolean ready = false;

	public final void setReady() {
		ready = true;
	}

	/**
	 * Retires the previous sprite and hides its particle before taking the new ones.
	 */
	public final void attach(SpriteEffect sprite, Particle wheel) {
		if (this.wheel != null)
			this.wheel.alpha = 0;
		if (this.sprite != null) {
			this.sprite.looping = false;
			this.sprite.frameDelay = 0;
		}
		this.ready = false;
		this.fired = false;
		this.sprite = sprite;
		this.wheel = wheel;
	}

	public final boolean isFired() {
		return fired;
	}

	public final boolean isPresent() {
		return !fired && hasSprite();
	}

	public final boolean hasSprite() {
		return sprite != null;
	}

	public final boolean isReady() {
		return ready;
	}

	/**
	 * Needs a prior attach, which isPresent checks.
	 */
	public final void fire() {
		sprite.frameDelay = 2;
		wheel.alphaDecay = 40;
		wheel.gravity = 5.0f;
		fired = true;
	}
}
