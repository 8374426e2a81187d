package com.google.android.gms.common.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Play Games client: one signed-in player (id and display name). Every client
 * made makes its player's name known, so an invited player id shows under that name.
 */
public final class GoogleApiClient {
	private static final Map<String, String> names = new HashMap<String, String>();

	public final String playerId;
	public final String displayName;

	public GoogleApiClient(String playerId, String displayName) {
		this.playerId = playerId;
		this.displayName = displayName;
		names.put(playerId, displayName);
	}

	/** The display name of a player id, or the id itself when no client was made for it. */
	public static String nameOf(String playerId) {
		String name = names.get(playerId);
		return name == null ? playerId : name;
	}
}
