package com.google.android.gms.games.multiplayer.turnbased;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for Play Games' turn-based match config: the invited player ids and the auto-match
 * criteria (null for none).
 */
public final class d {
	public final ArrayList<String> invitees;
	public final Bundle autoMatchCriteria;

	d(ArrayList<String> invitees, Bundle autoMatchCriteria) {
		this.invitees = invitees;
		this.autoMatchCriteria = autoMatchCriteria;
	}

	public static Builder e() {
		return new Builder();
	}

	/** The finished config, as the create call takes it. */
	public d b() {
		return this;
	}

	/** Collects invitees and criteria; a() builds the config. */
	public static final class Builder {
		private final ArrayList<String> invitees = new ArrayList<String>();
		private Bundle autoMatchCriteria = null;

		/** Adds invited player ids; null adds none. */
		public Builder a(ArrayList<String> playerIds) {
			if (playerIds != null)
				invitees.addAll(playerIds);
			return this;
		}

		public Builder a(Bundle criteria) {
			autoMatchCriteria = criteria;
			return this;
		}

		public d a() {
			return new d(new ArrayList<String>(invitees), autoMatchCriteria);
		}
	}
}
