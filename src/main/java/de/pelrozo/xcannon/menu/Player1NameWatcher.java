package de.pelrozo.xcannon.menu;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text watcher of the name field of player 1; stores the edited name.
 */
final class Player1NameWatcher implements TextWatcher {
	final MainMenuDialog dialog;
	
	Player1NameWatcher(MainMenuDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void afterTextChanged(Editable s) {
		dialog.info.mPlayer1Name = s.toString();
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
