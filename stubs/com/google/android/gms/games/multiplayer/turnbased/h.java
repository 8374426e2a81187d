package com.google.android.gms.games.multiplayer.turnbased;

import com.google.android.gms.common.api.k;

/**
 * Stand-in for the result of creating a turn-based match: the match created or joined.
 */
public interface h extends k {
	TurnBasedMatch a();
}
