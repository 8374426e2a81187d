package de.pelrozo.xcannon.menu;

import android.view.View;

/**
 * Button listener of the online dialog button.
 */
final class OpenOnlineListener implements View.OnClickListener {
	final MainMenuDialog dialog;
	
	OpenOnlineListener(MainMenuDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		dialog.setupOnline();
	}

}
