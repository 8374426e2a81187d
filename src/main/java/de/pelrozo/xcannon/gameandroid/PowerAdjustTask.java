package de.pelrozo.xcannon.gameandroid;

import java.util.TimerTask;

/**
 * Repeats the power step of a held power button: 2 per tick in the given direction (1 or -1).
 */
final class PowerAdjustTask extends TimerTask {

	final AimOverlay overlay;
	private final int direction;

	PowerAdjustTask(final AimOverlay overlay, final int direction) {
		this.overlay = overlay;
		this.direction = direction;
	}

	@Override
	public final void run() {
		overlay.player.setPower(overlay.player.getPower() + 2 * direction);
	}
}
