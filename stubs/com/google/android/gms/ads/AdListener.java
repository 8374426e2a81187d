package com.google.android.gms.ads;

/**
 * Stand-in for the ads listener: told when an interstitial is closed.
 */
public abstract class AdListener {
	public abstract void onAdClosed();
}
