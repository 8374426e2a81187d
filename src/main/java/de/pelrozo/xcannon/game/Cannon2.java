package de.pelrozo.xcannon.game;

/**
 * Holds a sprite and ore particle set by attach, a one-shot fired flag, and a ready flag that
 * setReady raises and attach clears.
 */
public final class Cannon2 extends Point {
	private boolean fired = false;
	private SpriteEffect sprite = null;
	private Particle shell = null;
	private boolean ready = false;

	public final void setReady() {
		ready = true;
	}

	/**
	 * Retires the previous sprite and hides its particle before taking the new ones.
	 */
	public final void attach(SpriteEffect sprite, Particle shell) {
		if (this.shell != null)
			this.shell.alpha = 0;
		if (this.sprite != null) {
			this.sprite.looping = false;
			this.sprite.frameDelay = 0;
		}
		this.ready = false;
		this.fired = false;
		this.sprite = sprite;
		this.shell = shell;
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
		shell.alphaDecay = 40;
		shell.gravity = 5.0f;
		fired = true;
	}
}
