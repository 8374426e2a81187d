/*
 * Callbacks Battle makes on idle end, a win, a turn change and each shot, unless it is silent.
 */
package de.pelrozo.xcannon.game;

public interface BattleListener {

	void onIdle();
	void onGameWon(int winnerIndex);
	void onTurnChanged(int oldIndex, int newIndex);
	void onShotFired();
}
