/*
 * Acts on the choice made in the online WinDialog once it closes. Leaderboard opens the
 * leaderboard. Finish clears the game, turns HUD updates off and returns to the main menu. Any
 * other result does nothing.
 */
package de.pelrozo.xcannon;

import android.content.DialogInterface;

import de.pelrozo.xcannon.gameandroid.WinDialog;

final class OnlineDismissListener implements DialogInterface.OnDismissListener {

	private final WinDialog dialog;
	final OnlineGameAct activity;

	OnlineDismissListener(final OnlineGameAct act, final WinDialog dialog) {
		this.activity = act;
		this.dialog = dialog;
	}

	@Override
	public final void onDismiss(DialogInterface dialogInt) {
		switch ( dialog.getResult() ) {
		case Leaderboard:
			activity.viewLeaderboard();
			break;
		case Finish:
			activity.clearGame();
			activity.updateHud( false );
			activity.showMainMenu();
			break;
		default:
			break;
		}
	}
	
}
