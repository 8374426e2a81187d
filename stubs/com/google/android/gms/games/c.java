package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.turnbased.MatchResult;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.b;
import com.google.android.gms.games.multiplayer.turnbased.d;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play Games' calls (achievements g, leaderboards h, turn-based multiplayer j,
 * players m): a plain in-memory server for this process. Every call is answered at once.
 */
public final class c {
	static final Map<String, TurnBasedMatch> matches = new LinkedHashMap<String, TurnBasedMatch>();
	static final Map<GoogleApiClient, b> listeners = new HashMap<GoogleApiClient, b>();
	static final Set<String> unlocked = new HashSet<String>();
	static final Map<String, Integer> steps = new HashMap<String, Integer>();
	static final Map<String, Long> scores = new HashMap<String, Long>();

	private c() {
	}

	/** Forgets every match, listener, achievement and score. */
	public static void reset() {
		matches.clear();
		listeners.clear();
		unlocked.clear();
		steps.clear();
		scores.clear();
	}

	private static String key(GoogleApiClient client, String id) {
		return client.playerId + "\n" + id;
	}

	/** Achievements, kept per player. */
	public static final class g {
		public static void a(GoogleApiClient client, String id) {
			unlocked.add(key(client, id));
		}

		/** Adds one step to an incremental achievement. */
		public static void b(GoogleApiClient client, String id) {
			Integer n = steps.get(key(client, id));
			steps.put(key(client, id), n == null ? 1 : n + 1);
		}

		public static boolean isUnlocked(GoogleApiClient client, String id) {
			return unlocked.contains(key(client, id));
		}

		public static int getSteps(GoogleApiClient client, String id) {
			Integer n = steps.get(key(client, id));
			return n == null ? 0 : n;
		}
	}

	/** Leaderboards, one score per player and board. */
	public static final class h {
		/** The leaderboard screen. */
		public static Intent a(GoogleApiClient client, String id) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboard_id", id);
		}

		/** Loads the player's score; a ScoreResult. */
		public static PendingResult b(GoogleApiClient client, String id) {
			Long score = scores.get(key(client, id));
			return new PendingResult(new ScoreResult(score == null ? 0 : score));
		}

		/** Submits the player's score: it replaces the one kept. */
		public static void a(GoogleApiClient client, String id, long score) {
			scores.put(key(client, id), score);
		}
	}

	/** Turn-based matches; results are MatchResults, status 6501 for a finished or unknown match. */
	public static final class j {
		/** The inbox screen: the player's matches under "matches". */
		public static Intent a(GoogleApiClient client) {
			ArrayList<TurnBasedMatch> own = new ArrayList<TurnBasedMatch>();
			for (TurnBasedMatch m : matches.values())
				if (m.a(client.playerId) != null)
					own.add(m);
			return new Intent("com.google.android.gms.games.SHOW_INBOX").putParcelableArrayListExtra("matches", own);
		}

		/** The select-opponents screen. */
		public static Intent c(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SELECT_OPPONENTS").putExtra("player_id", client.playerId);
		}

		public static void a(GoogleApiClient client, b listener) {
			listeners.put(client, listener);
		}

		public static void b(GoogleApiClient client) {
			listeners.remove(client);
		}

		/**
		 * Creates a match of the player and the invitees. With auto-match and no invitees the
		 * player instead joins a match whose creator took the first turn for an auto-matched one.
		 */
		public static PendingResult a(GoogleApiClient client, d config) {
			if (config.invitees.isEmpty() && config.autoMatchCriteria != null)
				for (TurnBasedMatch m : matches.values())
					if (m.autoMatchSlots > 0 && m.turn == null && m.data != null && m.finishedBy.isEmpty()
							&& m.a(client.playerId) == null) {
						m.autoMatchSlots--;
						m.turn = join(m, client.playerId, client.displayName);
						publish(client, m);
						return new PendingResult(new MatchResult(0, m));
					}
			TurnBasedMatch m = new TurnBasedMatch("match_" + (matches.size() + 1));
			m.turn = join(m, client.playerId, client.displayName);
			for (String invitee : config.invitees)
				join(m, invitee, GoogleApiClient.nameOf(invitee));
			if (config.autoMatchCriteria != null)
				m.autoMatchSlots = config.autoMatchCriteria.getInt("max_automatch_players");
			matches.put(m.id, m);
			publish(client, m);
			return new PendingResult(new MatchResult(0, m));
		}

		/** Takes a turn: stores the data and hands the turn to the next participant (null: auto-match). */
		public static PendingResult a(GoogleApiClient client, String matchId, byte[] data, String nextParticipantId) {
			TurnBasedMatch m = matches.get(matchId);
			if (m == null || !m.finishedBy.isEmpty())
				return new PendingResult(new MatchResult(6501, m));
			m.data = data;
			m.turn = nextParticipantId;
			publish(client, m);
			return new PendingResult(new MatchResult(0, m));
		}

		/** Finishes the match with its final data. */
		public static PendingResult a(GoogleApiClient client, String matchId, byte[] data) {
			TurnBasedMatch m = matches.get(matchId);
			if (m == null || m.finishedBy.contains(client.playerId))
				return new PendingResult(new MatchResult(6501, m));
			m.finishedBy.add(client.playerId);
			m.turn = null;
			if (data != null) {
				m.data = data;
				publish(client, m);
			}
			return new PendingResult(new MatchResult(0, m));
		}

		/** Finishes the match for this player, keeping the data another participant finished it with. */
		public static PendingResult a(GoogleApiClient client, String matchId) {
			return a(client, matchId, (byte[]) null);
		}

		/**
		 * Starts a rematch of a finished match: the player first, then the other participants; no
		 * data yet, the finished match's data as the previous data. Null unless finished.
		 */
		public static TurnBasedMatch rematch(GoogleApiClient client, String matchId) {
			TurnBasedMatch old = matches.get(matchId);
			if (old == null || old.finishedBy.isEmpty())
				return null;
			TurnBasedMatch m = new TurnBasedMatch("match_" + (matches.size() + 1));
			m.previousData = old.data;
			m.turn = join(m, client.playerId, client.displayName);
			for (Participant p : old.participants)
				if (!p.playerId.equals(client.playerId))
					join(m, p.playerId, p.f());
			matches.put(m.id, m);
			return m;
		}

		/** A stored match by id, or null. */
		public static TurnBasedMatch getMatch(String matchId) {
			return matches.get(matchId);
		}

		private static String join(TurnBasedMatch m, String playerId, String displayName) {
			String participantId = "p_" + (m.participants.size() + 1);
			m.participants.add(new Participant(participantId, playerId, displayName));
			return participantId;
		}

		/** Hands the match to the listeners of the other participants' clients. */
		private static void publish(GoogleApiClient from, TurnBasedMatch m) {
			for (Map.Entry<GoogleApiClient, b> e : new ArrayList<Map.Entry<GoogleApiClient, b>>(listeners.entrySet()))
				if (!e.getKey().playerId.equals(from.playerId) && m.a(e.getKey().playerId) != null)
					e.getValue().a(m);
		}
	}

	/** Players. */
	public static final class m {
		/** The signed-in player's id. */
		public static String a(GoogleApiClient client) {
			return client.playerId;
		}
	}
}
