package de.pelrozo.xcannon.menu;

import android.view.View;

/**
 * Button listener of the shots per turn button; steps 1, 2, 3, 1 ...
 */
final class ShotsPerTurnListener implements View.OnClickListener {
	final MainMenuDialog dialog;
	
	ShotsPerTurnListener(MainMenuDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		dialog.info.mShotsPerTurn = dialog.info.mShotsPerTurn % 3 + 1;
		dialog.updateShotsPerTurnButton();
	}

}
