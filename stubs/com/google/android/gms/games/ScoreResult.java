package com.google.android.gms.games;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.k;

/**
 * Stand-in result of loading the player's leaderboard score: the score (0 when none).
 */
public final class ScoreResult implements k {
	private final Status status = new Status(0);
	private final long score;

	public ScoreResult(long score) {
		this.score = score;
	}

	@Override
	public Status b() {
		return status;
	}

	public long getScore() {
		return score;
	}
}
