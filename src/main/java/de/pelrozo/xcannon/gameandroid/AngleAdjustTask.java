package de.pelrozo.xcannon.gameandroid;

import java.util.TimerTask;

/**
 * Repeats the angle step of a held angle button: 1 degree per tick in the given direction (1 or -1).
 */
final class AngleAdjustTask extends TimerTask {

	final AimOverlay overlay;
	private final int direction;

	AngleAdjustTask(final AimOverlay overlay, final int direction) {
		this.overlay = overlay;
		this.direction = direction;
	}

	@Override
	public final void run() {
		overlay.player.setAngle(overlay.player.getAngle() + direction);
	}
}
