/*
 * Creates visual effects and plays sounds for the game. Particles and sprite effects get start
 * values by type and go into a list the caller passes in: particles are inserted at its front and
 * sprites appended at its end. playSound turns game sound ids into Sound ordinals and passes them
 * to onSound, which is empty here, so a subclass must override it for anything to be heard.
 * setMuted stops all sound calls.
 */
package de.pelrozo.xcannon.game;

import java.util.List;
import java.util.Random;

public class EffectFactory
{
	/**
	 * The sounds, played by ordinal. s1, s2 and s3 must stay adjacent: playSound picks one of them.
	 */
	public enum Sound { s1, s2, s3, zisch, knig, splatter, ball, gold, expl, impact, stoneimpact, cobble, changeangle, changepowder, flag, buy, headframe }

	/**
	 * One Random shared by every randomInt call.
	 */
	private Random random = new Random();
	
	protected boolean muted = false;

	final List<Particle> particles;
	
	public EffectFactory(final List<Particle> particleQueue)
	{
		this.particles = particleQueue;
	}
	
	/**
	 * Inclusive at both ends: randomInt(0,359) is nextInt(360)+0, giving 0..359, and
	 * randomInt(-1,1) gives -1, 0 or 1. max must not be below min, or nextInt gets a bound that is
	 * not positive and throws.
	 */
	private int randomInt(final int min, final int max)
	{
		return this.random.nextInt((max+1-min)) + min;
	}
	
	/**
	 * creates a particle and inserts it at the start of the particles list
	 */
	public final Particle createParticle(final int type, final float x, final float y)
	{
		final Particle result = new Particle();

		result.type = type;
		result.posX = x;
		result.posY = y;
		
		// Only types 1, 2, 5, 20 and 30 are known; any other type throws before anything is added
		// to the list.
		switch(type)
		{
		case 1:
			result.scale = 3;
			result.scaleGrowth = 0.1f;
			result.accelX = 0.02f;
			result.velY = 1;
			result.alphaDecay = 5;
			break;

		case 5:
			result.scale = 3;
			result.alphaDecay = 0;
			result.rotationSpeed = 3;
			result.filterBitmap = true;
			break;

		case 30:
			result.scale = 1.5f;
			result.scaleGrowth = (float) (Math.random() * 0.05 + 0.04);
			result.alphaDecay = 2;
			result.rotation = randomInt(0,359);
			result.velY = 10;
			result.gravity = - 0.8f;
			result.friction = 1 - 0.05f;
			result.alpha = 220;
			result.scaleGrowth = 0.01f + (float) Math.random() * 0.03f;
			result.accelX = 0.02f;
			break;

		case 20:
			result.scale = 3;
			result.scaleGrowth = 0.3f;
			result.alphaDecay = 15;
			result.velY = 2;
			result.gravity = randomInt(15,25);
			result.rotation = randomInt(0,359);
			break;

		case 2:
			result.scale = 1.8f;
			result.scaleGrowth = (float) (Math.random() * 0.05 + 0.04);
			result.alphaDecay = 2;
			result.rotation = randomInt(0,359);
			result.rotationSpeed = randomInt(-1,1);
			result.friction = 0.9f;
			result.accelX = 0.02f;
			break;

		default:
			throw new IllegalArgumentException();
		}
		
		//add new particle at beginning
		this.particles.add(0,result);
		
		// The particle is already in the list; it is returned so the caller can adjust it further.
		return result;
	}

	/**
	 * Unknown ids are ignored without error, and some ids play two sounds.
	 */
	public final void playSound(final int sndId, final float volume)
	{
		if (this.muted) return;
		switch (sndId)
		{
    	case 13: onSound(Sound.impact.ordinal(),volume); break;
    	case 28: onSound(Sound.changeangle.ordinal(),volume); break;
    	case 29: onSound(Sound.changepowder.ordinal(),volume); break;
    	// Picks one of s1, s2 and s3 by an ordinal offset of 0 to 2; above volume 0.8 it also
    	// plays zisch at a tenth of the volume.
    	case 8: onSound(randomInt(0,2) + Sound.s1.ordinal(), volume); if (volume > 0.8f) onSound(Sound.zisch.ordinal(), 0.1f*volume); break;
    	case 9: onSound(Sound.ball.ordinal(),volume); break;
    	case 11: onSound(Sound.flag.ordinal(),volume); break;
    	case 22: onSound(Sound.buy.ordinal(),volume); break;
    	case 3: onSound(Sound.expl.ordinal(),volume); break;
    	case 20: onSound(Sound.cobble.ordinal(),volume); onSound(Sound.stoneimpact.ordinal(),volume); break;
    	case 10: onSound(Sound.gold.ordinal(),volume); break;
    	case 15: onSound(Sound.headframe.ordinal(),volume); break;

    	case 7: onSound(Sound.knig.ordinal(),volume); onSound(Sound.splatter.ordinal(),volume); break;

    	default: break;
		}
	}

	/**
	 * Receives a Sound ordinal and the volume.
	 */
	protected void onSound(int sndId, float volume)
	{
		// implement somewhere else
	}

	public final void setMuted(final boolean mute)
	{
		this.muted = mute;
	}

	/**
	 * Known types are 3, 4, 7 and 24, and any other type throws. Sprites are appended, unlike
	 * particles, which go to the front.
	 */
	public final SpriteEffect createSprite(int type,final float x,final float y)
	{
		final SpriteEffect result = new SpriteEffect();

		result.type = type;
		result.posX = x;
		result.posY = y;
		
		switch(type)
		{
		case 24:
			result.scale = 2.5f;
			result.maxFrames = 10;
			result.frameDelay = 1;
			result.alpha = 255;
			result.alphaDecay = 2;
			result.scaleGrowth = 0;
			break;

		case 3:
			result.scale = 4;
			result.maxFrames = 8;
			result.frameDelay = 1;
			result.alpha = 150;
			result.alphaDecay = 1;
			result.scaleGrowth = 0.4f;
			break;

		case 7:
			result.scale = 4;
			result.maxFrames = 16;
			result.alphaDecay = 2;
			result.scaleGrowth = 0.01f;
			result.frameDelay = 1;
			result.filterBitmap = true;
			break;

		case 4:
			result.scale = 4;
			result.maxFrames = 11;
			result.alphaDecay = 0;
			result.frameDelay = 268435455;
			// Keeps the sprite alive after its last frame; see SpriteEffect.update.
			result.looping = true;
			result.filterBitmap = true;
			break;

		default:
			throw new IllegalArgumentException();
		}

		this.particles.add(result);
		return result;
	}
}
