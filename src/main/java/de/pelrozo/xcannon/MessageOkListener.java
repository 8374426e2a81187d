package de.pelrozo.xcannon;

import android.content.DialogInterface;

/**
 * OK button of the warning dialog; closes it.
 */
final class MessageOkListener implements DialogInterface.OnClickListener {

	final OnlineGameAct activity;

	MessageOkListener(final OnlineGameAct act) {
		activity = act;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
