/*
 * Opens a TreasuryDialog for the player who is current when the view is clicked. A new dialog is
 * built on every click.
 */
package de.pelrozo.xcannon;

import android.view.View;

import de.pelrozo.xcannon.gameandroid.TreasuryDialog;
import de.pelrozo.xcannon.player.Player;

final class ShowHistoryClickListener implements View.OnClickListener {

	final GameAct activity;

	ShowHistoryClickListener(final GameAct act) {
		activity = act;
	}

	@Override
	public final void onClick(View v) {
		// HUD updates are switched off before the TreasuryDialog shows.
		// DialogDismissListener handles its close.
		Player playerShownInHistory = activity.currentPlayer();
		TreasuryDialog dialog = new TreasuryDialog( activity, playerShownInHistory );
		dialog.setOnDismissListener(new DialogDismissListener( activity ) );
		activity.updateHud( false );
		dialog.show();
	}
	
}
