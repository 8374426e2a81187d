/*
 * Calls resetGame on the listener's activity; GameEventListener posts it to the UI thread from
 * onShotFired.
 */
package de.pelrozo.xcannon;

final class GameEndedRunnable implements Runnable {

	final GameEventListener listener;

	GameEndedRunnable(final GameEventListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.activity.resetGame();
	}
}
