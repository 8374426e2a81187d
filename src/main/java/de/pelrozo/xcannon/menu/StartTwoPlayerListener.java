/*
 * Starts a two player game. It sets the mode, a fresh random seed, one shot per turn and no
 * trajectory help, saves the settings to the file that setupTwoPlayer loads, then closes the
 * dialog.
 */
package de.pelrozo.xcannon.menu;

import android.view.View;

import de.pelrozo.xcannon.game.GameInfo.Type;

/**
 * Button listener of the two player start button.
 */
final class StartTwoPlayerListener implements View.OnClickListener {
	final MainMenuDialog dialog;
	
	StartTwoPlayerListener(MainMenuDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		dialog.info.mType = Type.TwoPlayer;
		dialog.info.mRandomSeed = (long) (Math.random() * 1E07);
		
		dialog.info.mShotsPerTurn = 1;
		
		dialog.info.mTrajectoryHelp = false;
		
		// save current game
		dialog.saveGame("xcanontp.sav");
		dialog.dismiss();
	}
	
}
