/*
 * Pauses the activity's game loop; GameEventListener posts it to the UI thread from onIdle.
 */
package de.pelrozo.xcannon;

final class StateChangedRunnable implements Runnable {

	final GameEventListener listener;

	StateChangedRunnable(GameEventListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		listener.activity.pauseLoop();
	}
}
