/*
 * Turns battle callbacks into Runnables posted with runOnUiThread, so the activity's game and view
 * work they trigger runs on the UI thread and not on the caller's thread.
 */
package de.pelrozo.xcannon;

import de.pelrozo.xcannon.game.BattleListener;

final class GameEventListener implements BattleListener {

	final GameAct activity;

	GameEventListener(final GameAct act) {
		activity = act;
	}

	@Override
	public final void onIdle() {
		activity.runOnUiThread(new StateChangedRunnable(this));
	}

	@Override
	public final void onGameWon(int index) {
		activity.runOnUiThread(new TurnStartRunnable( this, index));
	}

	@Override
	public final void onTurnChanged(int fromIndex, int toIndex) {
		activity.runOnUiThread(new TurnChangedRunnable(this, fromIndex, toIndex));
	}

	/**
	 * A fired shot leads to GameEndedRunnable, which resets the game.
	 */
	@Override
	public final void onShotFired() {
		activity.runOnUiThread(new GameEndedRunnable(this));
	}
}
