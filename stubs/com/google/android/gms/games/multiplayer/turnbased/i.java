package com.google.android.gms.games.multiplayer.turnbased;

import com.google.android.gms.common.api.k;

/**
 * Stand-in for the result of taking a turn in or finishing a turn-based match: the match updated.
 */
public interface i extends k {
	TurnBasedMatch a();
}
