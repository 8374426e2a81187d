package de.pelrozo.xcannon.gameandroid;

import android.view.View;

/**
 * Sets the winner dialog's result to Leaderboard and closes it.
 */
final class ShowLeaderboardListener implements View.OnClickListener {

	final WinDialog dialog;

	ShowLeaderboardListener(final WinDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.result = WinDialog.Result.Leaderboard;
		dialog.dismiss();
	}
}
