/*
 * Shows an untitled end-of-game dialog announcing the winner, tinted with the winner's castle
 * colour, plus an optional score change and leaderboard button. Passing a null score hides both
 * the score line and the leaderboard button. The two button listeners receive the dialog itself,
 * and result, which starts as Finish, is read back through getResult.
 */
package de.pelrozo.xcannon.gameandroid;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import de.pelrozo.xcannon.player.Player;
import de.pelrozo.xcannonfree.R;

public final class WinDialog extends Dialog {

	/**
	 * What the player chose when closing the dialog.
	 */
	public enum Result { Finish, Leaderboard }

	/**
	 * Package-visible and defaulting to Finish until something changes it.
	 */
	Result result = Result.Finish;

	public WinDialog(Context context, Player winner, Integer score) {
		
		super(context);

		// View
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature is requested just before this, as Android requires window features
		// before content is set.
		setContentView(R.layout.winner_dialog);
		// Touching outside the dialog does not dismiss it.
		setCanceledOnTouchOutside(false);

		// Background
		int color = winner.getCastleColor() & 0x00FFFFFF; // Mask alpha
															// value.
		int[] colors = new int[] { 0xCC000000 | color, 0xAA000000 | color,
				0x77FFFFFF, 0x44FFFFFF, 0x66FFFFFF, };

		// Example: castle colour 0xFF3366AA masks to 0x003366AA, so the first stop becomes
		// 0xCC3366AA; the gradient runs from two tinted stops to three translucent white ones.
		GradientDrawable drawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, colors);
		getWindow().setBackgroundDrawable(drawable);

		// Disable dim behind the dialog
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// Finish game
		Button finishGameButton = (Button) findViewById(R.id.button_finish_game);
		finishGameButton.setOnClickListener(new FinishGameListener(this));

		// Show leaderboard
		Button showLeaderboardButton = (Button) findViewById(R.id.button_show_leaderboard);
		showLeaderboardButton
				.setVisibility((score == null) ? View.GONE : View.VISIBLE);
		showLeaderboardButton.setOnClickListener(new ShowLeaderboardListener(this));

		// Message
		TextView messageView = (TextView) findViewById(R.id.winner_message);
		// winner_message is a format string that takes the winner's name.
		messageView.setText(String.format(getContext().getResources()
				.getText(R.string.winner_message).toString(), winner.getName()));

		// Submessage
		TextView submessageView = (TextView) findViewById(R.id.winner_submessage);
		if (score == null) {
			
			submessageView.setVisibility(View.GONE);
		} else {
			
			String scoreFormat = getContext().getResources()
					.getText(R.string.score_message).toString();
			String scoreText = Integer.toString(score);
			// Only positive scores get an explicit plus: 15 shows "+15", while -3 and 0 stay as
			// "-3" and "0".
			if (score > 0) {
				
				scoreText = "+" + scoreText;
			}
			submessageView.setText(String.format(scoreFormat, scoreText));
		}
	}

	public final Result getResult() {
		
		return result;
	}
}
