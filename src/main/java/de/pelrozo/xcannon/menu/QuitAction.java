package de.pelrozo.xcannon.menu;

import android.view.View;

import de.pelrozo.xcannon.game.GameInfo.Type;

/**
 * Quit button listener and back action of the main menu; closes the menu without starting a game.
 */
final class QuitAction implements View.OnClickListener, Runnable {
	final MainMenuDialog dialog;
	
	QuitAction(MainMenuDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		run();
	}

	@Override
	public final void run() {
		dialog.info.mType = Type.Invalid;
		dialog.dismiss();
	}

}
