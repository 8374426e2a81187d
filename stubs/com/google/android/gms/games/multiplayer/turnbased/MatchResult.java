package com.google.android.gms.games.multiplayer.turnbased;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in result of every turn-based call: its status and the match (null for an unknown id).
 */
public final class MatchResult implements h, i {
	private final Status status;
	private final TurnBasedMatch match;

	public MatchResult(int statusCode, TurnBasedMatch match) {
		this.status = new Status(statusCode);
		this.match = match;
	}

	@Override
	public Status b() {
		return status;
	}

	@Override
	public TurnBasedMatch a() {
		return match;
	}
}
