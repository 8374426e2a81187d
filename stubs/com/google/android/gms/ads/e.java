package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for an interstitial ad: a load makes it loaded, and showing it shows nothing, closes
 * it at once and tells the listener. It earns nothing.
 */
public final class e {
	private String adUnitId = null;
	private boolean loaded = false;
	private AdListener listener = null;

	public e(Context context) {
	}

	public void a(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/** Loads an ad. */
	public void a(b request) {
		loaded = true;
	}

	/** Whether an ad is loaded. */
	public boolean a() {
		return loaded;
	}

	public void a(AdListener listener) {
		this.listener = listener;
	}

	/** Shows the ad. */
	public void b() {
		loaded = false;
		if (listener != null)
			listener.onAdClosed();
	}
}
