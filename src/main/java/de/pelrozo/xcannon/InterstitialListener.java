package de.pelrozo.xcannon;

/**
 * Runs what AdHelper.showAdThen was given once the interstitial is closed.
 */
final class InterstitialListener extends com.google.android.gms.ads.AdListener {

	private final Runnable todo;

	InterstitialListener(final Runnable todo) {
		this.todo = todo;
	}

	@Override
	public final void onAdClosed() {
		if (todo != null)
			todo.run();
	}
}
