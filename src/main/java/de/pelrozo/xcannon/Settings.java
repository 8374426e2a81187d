package de.pelrozo.xcannon;

import android.content.Context;
import android.media.AudioManager;

/**
 * The app's settings. Nothing in the app writes a sound setting, so the device's ringer decides.
 */
public final class Settings {

	private final Context context;

	public Settings(Context context) {
		this.context = context;
	}

	/**
	 * Sound is on unless the ringer is silent or on vibrate.
	 */
	public final boolean isSoundEnabled() {
		final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}
}
