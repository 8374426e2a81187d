package com.google.android.gms.games.multiplayer.turnbased;

/**
 * Stand-in for Play Games' turn-based update listener: told of a changed match and of a removed
 * one.
 */
public interface b {
	void a(TurnBasedMatch match);

	void h_();
}
