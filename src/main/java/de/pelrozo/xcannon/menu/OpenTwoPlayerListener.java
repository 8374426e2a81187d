package de.pelrozo.xcannon.menu;

import android.view.View;

/**
 * Button listener of the two player dialog button.
 */
final class OpenTwoPlayerListener implements View.OnClickListener {
	final MainMenuDialog dialog;
	
	OpenTwoPlayerListener(MainMenuDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		dialog.setupTwoPlayer();
	}

}
