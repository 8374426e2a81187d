/*
 * Counts down 380 times multiplier updates, asking the factory for a particle at its position
 * whenever remaining life is a multiple of 8.
 */
package de.pelrozo.xcannon.game;

/**
 * Smoke trail container
 */
public final class SmokeTrail extends Point {
	private final int lifetime;
	private int remainingLife;
	final EffectFactory effectFactory;
	
	public SmokeTrail(int startX, int startY, EffectFactory factory, int multiplier) {
		super(startX, startY);
		lifetime = 380 * multiplier;
		remainingLife = lifetime;
		effectFactory = factory;
	}
	
	public final boolean update() {
		remainingLife--;
		if((remainingLife & 7) == 0) {
			Particle child = effectFactory.createParticle(30, tileX, tileY);
			// Fades with remaining life: 190 of 380 left halves the particle's alpha.
			child.alpha = ((child.alpha * (remainingLife*100/lifetime))/100);
		}
		return remainingLife <= 0;
	}
}
