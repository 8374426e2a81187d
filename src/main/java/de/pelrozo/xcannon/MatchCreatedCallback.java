/*
 * Handles the result of creating a turn-based match for OnlineGameAct. On status 0 it stores the
 * match. If the match already carries data, the local side becomes player 1 and catches up through
 * syncMatch. Otherwise the local side is player 0: it uses up pendingInfo, fills player names from
 * the match participants, then builds a new SaveCodec and game, registers for match updates and
 * activates the current player.
 */
package de.pelrozo.xcannon;

import android.util.Log;
import android.widget.Toast;

import de.pelrozo.xcannon.game.GameInfo;
import de.pelrozo.xcannon.player.SaveCodec;

final class MatchCreatedCallback implements com.google.android.gms.common.api.l {
		final OnlineGameAct activity;

		MatchCreatedCallback( OnlineGameAct activity ) {
			this.activity = activity;
		}
		
		@Override
		public final void a( com.google.android.gms.common.api.k rawResult ) {
			com.google.android.gms.games.multiplayer.turnbased.h result = (com.google.android.gms.games.multiplayer.turnbased.h) rawResult;
			Log.i("xcannon", "MatchInitiatedCallback");
	        int status = result.b().e();
	        // A non-zero status only shows a short toast; match and pendingInfo stay as they were.
	        if (status != 0) {
	            Toast.makeText(activity, "initiate match failed with code " + status, Toast.LENGTH_SHORT).show();
	            return;
	        }
	        activity.match = result.a();
	        if (activity.match.n() != null) { // Second player
	        	activity.playerIndex = 1;
	            Log.i("xcannon", "Player"+activity.playerIndex+" match initiate");
	            activity.syncMatch();
	            return;
	        }
	        activity.playerIndex = 0;
	        Log.i("xcannon", "Player"+activity.playerIndex+" match initiate");
	        
	        GameInfo info = activity.pendingInfo;
	        activity.pendingInfo = null; // Fertig
	        int matchPlayers = activity.match.j().size();
	        // With no participants the match is dropped, and pendingInfo is already cleared, so no
	        // game is set up.
	        if (matchPlayers==0) {
        		activity.match = null;
	        } else {
	        	// One participant leaves the second slot as a placeholder. More than two
	        	// participants keep the names already in pendingInfo.
	        	if (matchPlayers==1) {
	        		info.mPlayer1Name = activity.match.j().get(0).f();
	        		info.mPlayer2Name = "?"; // Platzhalter fuer den offenen Spielerslot
	        	}
	        	if (matchPlayers==2)
	        		{
	            		info.mPlayer1Name = activity.match.j().get(0).f(); 
	            		info.mPlayer2Name = activity.match.j().get(1).f();
	            		}
	            activity.replay = new SaveCodec( info );
	            activity.setupGame( info, 0 );
	    		Log.d("xcannon", "registerMatchUpdateListener");
	            com.google.android.gms.games.c.j.a(activity.getApiClient(), activity);
	            activity.currentPlayer().activate();
	            activity.updateHud( true );
	            // Cleared so the first switch away from the local player sends the turn through
	            // selectPlayer.
	            activity.turnSent = false;
	        }
		}
}
