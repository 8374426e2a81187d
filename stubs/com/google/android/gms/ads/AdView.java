package com.google.android.gms.ads;

/**
 * Stand-in for the banner ad view; the game only declares a field of it.
 */
public final class AdView {
}
