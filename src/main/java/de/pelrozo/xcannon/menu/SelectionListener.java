package de.pelrozo.xcannon.menu;

import android.content.Context;
import android.content.SharedPreferences;

import de.pelrozo.xcannon.MenuAct;

/**
 * The campaign progress: the highest unlocked level, kept in the app's preferences, and the level
 * being played (-1 when no campaign game runs).
 */
public final class SelectionListener {
	private static final String PREFS = "xcannon";
	private static final String KEY_LEVEL = "campaign_level";

	final MenuAct activity;
	private int playingLevel = -1;

	public SelectionListener(MenuAct activity) {
		this.activity = activity;
	}

	private SharedPreferences getPreferences() {
		return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * @return the highest unlocked level, 0 on a fresh install
	 */
	public final int getCurrentLevel() {
		return getPreferences().getInt(KEY_LEVEL, 0);
	}

	/**
	 * A campaign level was picked on the map.
	 * @param level the level to be played
	 */
	public final void onSelected(int level) {
		playingLevel = level;
	}

	public final int getPlayingLevel() {
		return playingLevel;
	}

	public final void setPlayingLevel(int level) {
		playingLevel = level;
	}

	/**
	 * The level being played was won: unlocks the next one if it was the highest unlocked.
	 */
	public final void completeLevel() {
		final int current = getCurrentLevel();
		if (playingLevel == current)
			getPreferences().edit().putInt(KEY_LEVEL, current + 1).commit();
	}
}
