/*
 * Whenever the win dialog closes, the activity goes back to the menu through exitToMenu, whatever
 * the dialog's result.
 */
package de.pelrozo.xcannon;

import android.content.DialogInterface;

import de.pelrozo.xcannon.gameandroid.WinDialog;

final class WinDismissListener implements DialogInterface.OnDismissListener {

	private final WinDialog dialog;
	final GameAct activity;

	WinDismissListener(final GameAct act, final WinDialog dialog) {
		this.activity = act;
		this.dialog = dialog;
	}

	@Override
	public final void onDismiss(DialogInterface dialogInt) {
		activity.exitToMenu();
	}
}
