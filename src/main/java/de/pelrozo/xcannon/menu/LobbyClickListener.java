package de.pelrozo.xcannon.menu;

import android.view.View;

import de.pelrozo.xcannon.game.GameInfo.Type;

/**
 * Button listener of the online lobby button; closes the menu to join an online game.
 */
final class LobbyClickListener implements View.OnClickListener {
	final MainMenuDialog dialog;
	
	LobbyClickListener(MainMenuDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		dialog.info.mType = Type.OnlineJoin;
		dialog.dismiss();
	}

}
