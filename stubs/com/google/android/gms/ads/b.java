package com.google.android.gms.ads;

/**
 * Stand-in for an ad request; it asks for nothing in particular.
 */
public final class b {
	b() {
	}
}
