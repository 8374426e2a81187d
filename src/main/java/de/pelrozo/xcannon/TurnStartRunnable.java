package de.pelrozo.xcannon;

/**
 * Sent when a king is hit: records the win of the player at index.
 */
final class TurnStartRunnable implements Runnable {

	final GameEventListener listener;
	private final int index;

	TurnStartRunnable(final GameEventListener listener, final int index) {
		this.listener = listener;
		this.index = index;
	}

	@Override
	public final void run() {
		listener.activity.unlockAchievements(index);
	}
}
