package de.pelrozo.xcannon.gameandroid;

import android.view.View;

/**
 * Closes the buy dialog.
 */
final class BuyDoneListener implements View.OnClickListener {

	final BuyDialog dialog;

	BuyDoneListener(final BuyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
