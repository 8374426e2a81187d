package de.pelrozo.xcannon.game;

import android.graphics.Color;

/**
 * Container for particle-effect state: position, velocity, type, alpha, scale and rotation,
 * advanced by each call to update.
 */
public class Particle {
	public float posX = 0.0f, posY = 0.0f, velX = 0.0f, velY = 0.0f;
	public float friction = 0.95f;
	public int type = Color.WHITE;
	public int alpha = 255;
	public int alphaDecay = 2;
	public float scale = 1.0f;
	public float scaleGrowth = 0.0f;
	public int rotation = 0;
	public int rotationSpeed = 0;
	public float accelX = 0.0f;
	public float gravity = 0.0f;
	public boolean filterBitmap = false;
	
	/**
	 * Returns true once the particle has faded out. With alpha 255 and a decay of 2, that takes
	 * 128 calls.
	 */
	public boolean update(float timeStep, float accelTimeStep) {
		scale += scaleGrowth;
		alpha -= alphaDecay;
		rotation += rotationSpeed;
		// The position moves with the old velocity before acceleration, gravity and friction
		// apply. Gravity and friction act once per call, not per timeStep.
		posX += velX * timeStep;
		posY += velY * timeStep;
		velX += accelX * accelTimeStep;
		velY -= gravity;
		velX *= friction;
		velY *= friction;
		return (alpha <= 0);
	}
}
