package de.pelrozo.xcannon.gameandroid;

import android.view.View;

/**
 * Sets the winner dialog's result to Finish and closes it.
 */
final class FinishGameListener implements View.OnClickListener {

	final WinDialog dialog;

	FinishGameListener(final WinDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.result = WinDialog.Result.Finish;
		dialog.dismiss();
	}
}
