package de.pelrozo.xcannon.game;

/**
 * Battle callbacks. None are sent while the battle is silent.
 */
public interface BattleListener {

	void onIdle();
	void onTurnStart(int castleId);
	void onTurnChanged(int oldIndex, int newIndex);
	void onShotFired();
}
