package de.pelrozo.xcannon;

import android.content.Context;

/**
 * Holds at most one interstitial; loadAd does nothing while one exists.
 */
public final class AdHelper {

	private static com.google.android.gms.ads.e interstitial = null;
	private static long lastShownTime = System.currentTimeMillis();
	public static void resetAdTimer() {
		lastShownTime = System.currentTimeMillis();
	}

	public static void loadAd( Context c ) {
		// Create the interstitial.
		if (interstitial == null) {
			interstitial = new com.google.android.gms.ads.e( c );
			interstitial.a( "YOUR_AD_UNIT_ID" );
			// Create ad request.
			com.google.android.gms.ads.b adRequest = new com.google.android.gms.ads.c().a();
			// Begin loading your interstitial.
			interstitial.a(adRequest);
		}
	}
	
	public static void showAdThen( final Runnable todo ) {

		// jitter is true for remainders 251-999, about 75% of calls. Within 60 s of the last reset
		// or class load, an ad is therefore mostly skipped.
		boolean jitter = (System.currentTimeMillis() % 1000) > 250L; // Pseudo-random
		boolean tooearly = System.currentTimeMillis() - lastShownTime < 60000L && jitter; // Within 60 seconds after the last interstitial skip most of the time
		if (interstitial != null && interstitial.a() && !tooearly) {
			  interstitial.a( new InterstitialListener( todo ) );
			  // Show ad only once
			  interstitial.b();
			  // Cleared after showing, so the next loadAd creates a new one.
			  interstitial = null;
			} else {
				if (todo != null)
					todo.run();
			}
	}
}
