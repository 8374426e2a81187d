package de.pelrozo.xcannon.menu;

import android.view.View;

/**
 * Button listener of the single player dialog button.
 */
final class OpenSinglePlayerListener implements View.OnClickListener {
	final MainMenuDialog dialog;
	
	OpenSinglePlayerListener(MainMenuDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		dialog.setupSinglePlayer();
	}

}
