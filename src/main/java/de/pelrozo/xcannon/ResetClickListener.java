/*
 * A click ends the current player's turn, then redraws the battle so the change shows at once.
 */
package de.pelrozo.xcannon;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {

	final GameAct activity;

	ResetClickListener(final GameAct act) {
		activity = act;
	}

	@Override
	public final void onClick(View v) {
		activity.currentPlayer().endTurn();
		activity.battle.redraw();
	}
	
}
