/*
 * Starts a single player game. It sets the mode, a fresh random seed, one shot per turn and no
 * trajectory help, saves the settings to the file that setupSinglePlayer loads, then closes the
 * dialog.
 */
package de.pelrozo.xcannon.menu;

import android.view.View;

import de.pelrozo.xcannon.game.GameInfo.Type;

/**
 * Button listener of the single player start button.
 */
final class StartSinglePlayerListener implements View.OnClickListener {
	final MainMenuDialog dialog;
	
	StartSinglePlayerListener(MainMenuDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		dialog.info.mType = Type.SinglePlayer;
		dialog.info.mRandomSeed = (long) (Math.random() * 1E07);
		
		dialog.info.mShotsPerTurn = 1;
		
		dialog.info.mTrajectoryHelp = false;
		
		// save current game
		dialog.saveGame("xcanonsp.sav");
		dialog.dismiss();
	}
	
}
