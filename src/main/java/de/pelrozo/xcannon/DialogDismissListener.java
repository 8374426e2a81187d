package de.pelrozo.xcannon;

import android.content.DialogInterface;

/**
 * Switches the HUD back on when the buy or treasury dialog closes.
 */
final class DialogDismissListener implements DialogInterface.OnDismissListener {

	final GameAct activity;

	DialogDismissListener(final GameAct act) {
		activity = act;
	}

	@Override
	public final void onDismiss(DialogInterface dialogInt) {
		activity.updateHud(true);
	}
}
