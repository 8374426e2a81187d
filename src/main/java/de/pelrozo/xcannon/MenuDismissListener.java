/*
 * When the menu dialog closes, it starts the path chosen by gameInfo.mType: a local game, creating
 * an online game, or joining one. Any other type finishes the activity instead. An ad is loaded
 * only when one of the game paths was taken.
 */
package de.pelrozo.xcannon;

import android.content.DialogInterface;

final class MenuDismissListener implements DialogInterface.OnDismissListener {

	final MenuAct activity;

	MenuDismissListener(final MenuAct activity) {
		this.activity = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialogInt) {
		boolean startingGame = true;
		switch ( activity.gameInfo.mType ) {
		case SinglePlayer:
		case TwoPlayer:
			activity.startGame( activity.gameInfo );
			break;
		case Online:
			activity.createOnlineGame( activity.gameInfo );
			break;
		case OnlineJoin:
			activity.viewOnlineGames();
			break;
		default:
			startingGame = false;
			activity.finish();
			break;
		}
		if (startingGame)
			AdHelper.loadAd( activity );
	}
}
