/*
 * Starts an online game with the online screen's settings. It sets the mode, a fresh random seed
 * and no trajectory help, keeps the chosen shots per turn, saves to the file that setupOnline
 * loads, then dismisses the dialog.
 */
package de.pelrozo.xcannon.menu;

import android.view.View;

import de.pelrozo.xcannon.game.GameInfo.Type;

/**
 * Button listener of the online start button.
 */
final class StartOnlineListener implements View.OnClickListener {
	final MainMenuDialog dialog;
	
	StartOnlineListener(MainMenuDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		dialog.info.mType = Type.Online;
		dialog.info.mRandomSeed = (long) (Math.random() * 1E07);
		dialog.info.mTrajectoryHelp = false;
		
		// save current game
		dialog.saveGame("xcanononl.sav");
		dialog.dismiss();
	}
	
}
