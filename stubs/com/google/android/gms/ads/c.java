package com.google.android.gms.ads;

/**
 * Stand-in for the ad request builder.
 */
public final class c {
	public b a() {
		return new b();
	}
}
