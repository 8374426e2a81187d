package de.pelrozo.xcannon.gameandroid;

import android.view.View;

/**
 * Closes the treasury dialog.
 */
final class DoneButtonListener implements View.OnClickListener {

	final TreasuryDialog dialog;

	DoneButtonListener(final TreasuryDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
