package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

/**
 * Stand-in for the Play Games sign-in helper: holds the client of the local player ("player1",
 * "Player 1" unless the starting Intent names another), whether it is signed in, and the match
 * the activity was started with.
 */
public final class GameHelper {
	private final Activity activity;
	GoogleApiClient client = new GoogleApiClient("player1", "Player 1");
	boolean signedIn = false;
	private TurnBasedMatch match = null;

	GameHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Sets the helper up for its activity: takes the match in the starting Intent's
	 * "turn_based_match", and the account of another device from its "player_id" and
	 * "display_name", when given.
	 */
	public void a() {
		match = activity.getIntent().getParcelableExtra("turn_based_match");
		if (activity.getIntent().hasExtra("player_id"))
			client = new GoogleApiClient(activity.getIntent().getStringExtra("player_id"), activity.getIntent().getStringExtra("display_name"));
	}

	/** Sign-in never waits, so it is never under way. */
	public boolean isConnecting() {
		return false;
	}

	public TurnBasedMatch getTurnBasedMatch() {
		return match;
	}
}
