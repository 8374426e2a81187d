package de.pelrozo.xcannon.player;

/**
 * One traced trial shot: where it started and ended, its angle and force, and the least squared
 * distance it came to the target (lower is better).
 */
final class ShotResult {
	int cannonX, cannonY;
	int endX, endY;
	int angle;
	int force;
	int minDistance;
}
