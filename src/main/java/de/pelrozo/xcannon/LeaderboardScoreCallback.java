package de.pelrozo.xcannon;

import com.google.android.gms.games.ScoreResult;

/**
 * Receives the player's loaded leaderboard score and submits it raised by the aim delay of the
 * game just won.
 */
final class LeaderboardScoreCallback implements com.google.android.gms.common.api.l {
	final OnlineGameAct activity;
	private final int aimDelay;

	LeaderboardScoreCallback(final OnlineGameAct act, final int aimDelay) {
		this.activity = act;
		this.aimDelay = aimDelay;
	}

	@Override
	public final void a(com.google.android.gms.common.api.k rawResult) {
		ScoreResult result = (ScoreResult) rawResult;
		// Nothing is submitted when the score could not be loaded.
		if (result.b().e() == 0)
			com.google.android.gms.games.c.h.a(activity.getApiClient(), "YOUR_LEADERBOARD_ID", result.getScore() + aimDelay);
	}
}
