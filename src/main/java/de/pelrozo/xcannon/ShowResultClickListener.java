package de.pelrozo.xcannon;

import android.view.View;

import de.pelrozo.xcannon.gameandroid.BuyDialog;
import de.pelrozo.xcannon.player.Player;

final class ShowResultClickListener implements View.OnClickListener {

	final GameAct activity;

	ShowResultClickListener(final GameAct act) {
		activity = act;
	}

	@Override
	public final void onClick(View v) {
		// HUD updates are switched off before the BuyDialog shows. DialogDismissListener
		// handles its close.
		Player playerShownInHistory = activity.currentPlayer();
		BuyDialog dialog = new BuyDialog( activity, playerShownInHistory );
		dialog.setOnDismissListener(new DialogDismissListener( activity ) );
		activity.updateHud( false );
		dialog.show();
	}
	
}
