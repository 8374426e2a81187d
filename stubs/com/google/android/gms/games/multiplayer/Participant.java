package com.google.android.gms.games.multiplayer;

/**
 * Stand-in for a Play Games match participant: its id within the match, its player and the name
 * shown for it.
 */
public final class Participant {
	public final String id;
	public final String playerId;
	private final String displayName;

	public Participant(String id, String playerId, String displayName) {
		this.id = id;
		this.playerId = playerId;
		this.displayName = displayName;
	}

	public String f() {
		return displayName;
	}
}
