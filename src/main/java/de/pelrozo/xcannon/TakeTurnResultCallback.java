/*
 * Takes the result of a turn or match-finishing request sent by OnlineGameAct and passes its
 * status code to checkStatusCode, which shows any warning. A status that is not accepted is also
 * logged as an error.
 */
package de.pelrozo.xcannon;

import android.util.Log;

final class TakeTurnResultCallback implements com.google.android.gms.common.api.l {
		final OnlineGameAct activity;

		TakeTurnResultCallback(OnlineGameAct act) {
			activity = act;
		}
		
		@Override
		public final void a( com.google.android.gms.common.api.k rawResult ) {
			com.google.android.gms.games.multiplayer.turnbased.i result = (com.google.android.gms.games.multiplayer.turnbased.i) rawResult;
			Log.i( "xcannon", "TakeTurnCallback");
            if (!activity.checkStatusCode(result.b().e()))
                Log.e("xcannon", "Player"+activity.playerIndex+" status of match is broken");
        }
}
