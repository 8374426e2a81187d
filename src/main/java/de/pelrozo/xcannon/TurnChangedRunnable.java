package de.pelrozo.xcannon;

/**
 * Hands the turn from one player index to the other.
 */
final class TurnChangedRunnable implements Runnable {

	final GameEventListener listener;
	private final int from;
	private final int to;

	TurnChangedRunnable(final GameEventListener listener, final int from, final int to) {
		this.listener = listener;
		this.from = from;
		this.to = to;
	}

	@Override
	public final void run() {
		listener.activity.selectPlayer(from, to);
	}
}
