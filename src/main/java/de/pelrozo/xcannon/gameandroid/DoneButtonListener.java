/*
 * Dismisses the Dialog given at construction on any click; the clicked view is ignored.
 */
package de.pelrozo.xcannon.gameandroid;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the buy or treasury dialog.
 */
final class DoneButtonListener implements View.OnClickListener {

	final Dialog dialog;

	DoneButtonListener(final Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
