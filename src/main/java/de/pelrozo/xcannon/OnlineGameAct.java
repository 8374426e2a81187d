package de.pelrozo.xcannon;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import de.pelrozo.xcannon.game.GameInfo;
import de.pelrozo.xcannon.gameandroid.WinDialog;
import de.pelrozo.xcannon.player.Loadout;
import de.pelrozo.xcannon.player.Player;
import de.pelrozo.xcannon.player.RemotePlayer;
import de.pelrozo.xcannon.player.SaveCodec;
import de.pelrozo.xcannonfree.R;

import java.util.ArrayList;
import java.util.Deque;

/**
 * Online variant of GameAct. It keeps the local battle in step with a TurnBasedMatch through the
 * SaveCodec in replay, and sends local turns once they are complete.
 */
public class OnlineGameAct extends GameAct implements com.google.android.gms.games.multiplayer.turnbased.b {

/**
 * Stellt den Bildschirm zur Erstellung eines OnlineGame-Spiels zur Verf\u00fcgung
 */

	private final String logTag = "xcannon";
	/**
	 * 0 oder 1, abh\u00e4ngig davon, welcher Spieler der Initiator des Spiels ist.
	 */
	int playerIndex = -1;

	/**
	 * Gibt an, ob der lokale Spieler seinen Spielzug bereits an den Gegenspieler \u00fcbermittelt hat.
	 */
	boolean turnSent = false;

	/**
	 * Match (ein Online-Spiel)
	 */
	TurnBasedMatch match = null;

	/**
	 * Parameter f\u00fcr die Einrichtung des Spiels an Spieler 0
	 */
	GameInfo pendingInfo = null;

	/**
	 * Anzeigen von Warnmeldungen
	 */
    private void showMessage (String title, String message) {

        AlertDialog.Builder dlg = new AlertDialog.Builder( this );
        dlg.setTitle( title ).setMessage(message);
        // The dialog cannot be cancelled, so it closes only through OK and its MessageOkListener.
        dlg.setCancelable (false).setPositiveButton("OK", new MessageOkListener( this ) );
        dlg.create().show();
    }


    
    private void showWarning( int resId) {

        showMessage("Warning", getResources().getString(resId) );
    }

	/**
	 * Zeigt zum Statuscode eines Spielzugs die passende Warnung an.
	 * @return true, wenn der Status in Ordnung ist
	 */
	boolean checkStatusCode(int statusCode) {
		// Only 0 and 5 count as success. Every other code, including unknown ones, shows a warning
		// and returns false.
		switch (statusCode) {
		case 0:
			return true;
		case 1:
			showWarning(R.string.internal_error);
			break;
		case 2:
			showWarning(R.string.client_reconnect_required);
			break;
		case 5:
			// Aktion wird spaeter ausgefuehrt
			Log.i(logTag, "Stored action for later.");
			return true;
		case 6:
			showWarning(R.string.network_error_operation_failed);
			break;
		case 6001:
			showWarning(R.string.status_multiplayer_error_not_trusted_tester);
			break;
		case 6501:
			showWarning(R.string.match_error_inactive_match);
			break;
		case 6505:
			showWarning(R.string.match_error_already_rematched);
			break;
		case 6507:
			showWarning(R.string.match_error_locally_modified);
			break;
		default:
			showWarning(R.string.unexpected_status);
			Log.d(logTag, "Did not have warning or string to deal with: " + statusCode);
			break;
		}
		return false;
	}
	
	/**
	 * Wird ausgef\u00fchrt, wenn ein Abgleich mit dem Gegenspieler statt finden soll.
	 */
	final void syncMatch() {

		// A null battle means no game is set up yet, so the side is worked out first. playerIndex
		// is 0 when match.d() equals the local participant's id, otherwise 1.
		if (this.battle == null) { // Wenn neues Spiel

			// Einrichtung des Spiels durchf\u00fchren
			replay = new SaveCodec(this.match.n());
			String creatorParticipantId = this.match.d();
			String selfPlayerId = com.google.android.gms.games.c.m.a(getApiClient());
			String selfParticipantId = this.match.a( selfPlayerId );
			if (creatorParticipantId.equals(selfParticipantId))
				this.playerIndex = 0;
			else {
				this.playerIndex = 1;
				// "?" is the placeholder MatchCreatedCallback puts in the open slot. It is
				// replaced only once the local participant id exists.
				if ("?".equals( replay.getInfo().mPlayer2Name ) && selfParticipantId != null)
					replay.getInfo().mPlayer2Name = this.match.a_( selfParticipantId ).f();
			}

			// Cleared so that the first turn change after setup may send a turn.
			turnSent = false;
			setupGame( replay.getInfo(), this.playerIndex);

			Log.i(logTag, "Player"+this.playerIndex+" updateMatch restored game with " + replay.getLoadoutCount() + " turns");

		} else {

			// Pr\u00fcfe, ob es neue Spielzug-daten gibt

			int res = replay.decode(match.n());
			// 10 and 20 return before any loadout is applied. All other results go on to the
			// catch-up below.
			switch (res) {
				case 0:
					Log.i(logTag, "Player"+this.playerIndex+" updateMatch to new game state with " + replay.getLoadoutCount() + " turns");
					break;
				case 10:
					showMessage("Format error", getResources().getString(R.string.format_outdated));
					return;
				case 20:
					showMessage("Format error", getResources().getString(R.string.format_invalid));
					return;
			}
		}

		// Catch-up stops once the played count reaches the stored count minus one turn. Example:
		// 10 stored and 3 per turn stops at 7 played.
		while (battle.getTurnNumber() < replay.getLoadoutCount() - battle.getTurnLength() ) {
			// mehrere Zuege auf einmal lokal uebernehmen
			replay.applyTo(battle);
		}

		// When at most one turn is left, a remote current player gets those loadouts to replay as
		// its turn. A local player has them applied directly, stopping early if the battle
		// finishes. Otherwise only an error is logged.
		if (battle.getTurnNumber() + battle.getTurnLength() >= replay.getLoadoutCount() ) {
			// Fertige Turns abspielen
			Player player = currentPlayer();
			if (player instanceof RemotePlayer) {
				// The count is stored minus played, e.g. 10 - 7 = 3 loadouts.
				Deque<Loadout> loadouts = replay.getLastLoadouts( replay.getLoadoutCount() - battle.getTurnNumber() );
				((RemotePlayer)player).setTurns( loadouts );
			} else {
				// Restliche Zuege direkt anwenden
				while (battle.getTurnNumber() < replay.getLoadoutCount() && !battle.isGameOver() ) {
					replay.applyTo(battle);
				}
			}
		} else {
			Log.e(logTag, "update Match number of turns not as expected");
		}

		Log.d(logTag, "registerMatchUpdateListener");
		com.google.android.gms.games.c.j.a(getApiClient(), this);
		battle.redraw();
		updateHud(true);
	}

	private void takeTurn() {
		String selfPlayerId = com.google.android.gms.games.c.m.a(getApiClient());
		String selfParticipantId = match.a( selfPlayerId );

		// The next participant is the first entry of match.v(). If that is the local participant,
		// the second entry is used instead, or null when there is none.
		String nextParticipantId = this.match.v().get(0);
		if (selfParticipantId.equals(nextParticipantId))
			if (match.v().size() > 1)
				nextParticipantId = this.match.v().get(1);
			else
				nextParticipantId = null;
		
		
		byte[] saveData = replay.toBytes(); 
		
		// The logged turn number is getLoadoutCount() - 1.
		Log.i(logTag, "Player"+this.playerIndex+" takes turn " + (replay.getLoadoutCount()-1) + ", next player is " + nextParticipantId);

		com.google.android.gms.games.c.j.a(getApiClient(), match.c(), saveData, nextParticipantId)
		.a( new TakeTurnResultCallback(this) );
	}
	
	/**
	 * Spiel f\u00fcr Erfolg melden
	 */
	@Override
	protected final void unlockAchievements(int winner) {
		// Only for online games. The winning side sends the replay bytes with the finishing call
		// unless a turn was already sent, then records achievement and score. The other side
		// sends the call without data. super runs in every case.
		if (match != null) {
			if (winner == playerIndex) {
				if (!turnSent) {
					// Finishing request anfordern
					byte[] saveData = replay.toBytes();
					
					Log.d(logTag, "Player"+this.playerIndex+" finishes match");
					
					com.google.android.gms.games.c.j.a(getApiClient(), match.c(), saveData)
					.a(new TakeTurnResultCallback(this));
				}
				
				unlockAchievement( "YOUR_ACHIEVEMENT_ID" );
				
				
				
				// Read from the current player before the score call and handed to
				// LeaderboardScoreCallback.
				int aimDelay = currentPlayer().getAimDelay();
				
				if ( isSignedIn() ) {
					// Failures here are only logged, so the game end still reaches
					// super.unlockAchievements.
					try {
						com.google.android.gms.games.c.h.b( getApiClient(), "YOUR_LEADERBOARD_ID" ).a( new LeaderboardScoreCallback(this, aimDelay)); 
					} catch (Exception e) {
						Log.e(logTag, "Problem on submitting leaderboard score: " + e.getMessage());
					}
				}
			} else {
				Log.d(logTag, "Player"+this.playerIndex+" finishes match");
				com.google.android.gms.games.c.j.a(getApiClient(), match.c())
				.a( new TakeTurnResultCallback(this) );
			}
		}
		
		super.unlockAchievements(winner);
	}
	
	/**
	 * Spielzug n\u00f6tigenfalls versenden
	 */
	@Override
	protected final void selectPlayer(int oldIndex, int newIndex) {
		super.selectPlayer(oldIndex, newIndex);
		if (match != null) {
			// Es gibt ein Match
			
			if (oldIndex != newIndex && newIndex != playerIndex) {
				if (!turnSent) {
					takeTurn();
				}
			}
			turnSent = false;
		}
	}

	/**
	 * Wird aufgerufen, wenn neue Match-Daten empfangen werden
	 */
	@Override
	public final void a(TurnBasedMatch match) {
		Log.i(logTag, "Player"+playerIndex+" onTurnBasedMatchReceived");
		// Data while no match runs, or for another match id, is dropped.
		if (this.match != null) {
			// Der Turn passt zum richtigen Spiel, laut Id.
			if ( this.match.c().equals( match.c() )) {
				this.match = match;
				syncMatch();
			}
			
		}
		else
			Log.w(logTag, "No match is running! Ignore match data.");
	}

	/**
	 * Dialogbox zum Spielende erzeugen und anzeigen
	 */
	@Override
	protected final void showWinDialog(Player p) {
		if (match != null) {
			updateHud( false );
			Integer aimDelay = 0;
			// The winner's aimDelay is shown only when the winner is the local side; otherwise 0.
			if (p.getPlayerIndex()==playerIndex)
				aimDelay = p.getAimDelay();
			WinDialog dialog = new WinDialog( this, p, aimDelay );
			dialog.setOnDismissListener( new OnlineDismissListener( this, dialog ) );
			dialog.show();
		} else {
			super.showWinDialog(p);
		}
	}

	@Override
	public final void onSignInFailed() {
		Log.w(logTag, "sign in failed");
	}

	@Override
	protected final void createOnlineGame(GameInfo info) {

		// Kept until MatchCreatedCallback consumes it. If sign-in comes first, onSignInSucceeded
		// calls createOnlineGame again with it.
		this.pendingInfo = info;
		
		if ( isSignedIn() ) {
			// Select players for match
			Intent intent = com.google.android.gms.games.c.j.c( getApiClient() );
			// Request 1001 is answered in onActivityResult by creating the match.
			startActivityForResult( intent, 1001 );
		} else if ( !getGameHelper().isConnecting() ) {
			signInAction = SignInAction.CreateOnlineGame;
			beginUserSignIn(); // Try to sign in
		} else {
			showConnectingHint();
		}
	}

	/**
	 * Erfolg wird nur gespeichert, wenn der Benutzer angemeldet ist
	 */
	@Override
	protected final void unlockAchievement(String id) {
		// Nothing is recorded without sign-in, and exceptions are swallowed.
		boolean signedIn = isSignedIn();
		try {
			if (signedIn) {		
				if("YOUR_ACHIEVEMENT_ID".equals(id))
					com.google.android.gms.games.c.g.b( getApiClient(), id );
				else
				com.google.android.gms.games.c.g.a( getApiClient(), id );
			}
		} catch (Exception ex) {}
	}

	@Override
	public final void onSignInSucceeded() {
		Log.i(logTag, "sign in succeeded");

		// A match held by the game helper takes priority over the pending signInAction.
		// signInAction is reset to None either way.
		if (gameHelper.getTurnBasedMatch() != null) {
			Log.i(logTag, "helper contains match ... build it");
			dismissMenu();
			match = gameHelper.getTurnBasedMatch();
			syncMatch();
		} else {
			switch (signInAction) {
			case ViewOnlineGames:
				viewOnlineGames();
				break;
			case CreateOnlineGame:
				// Spiel erzeugen
				createOnlineGame(pendingInfo);
				break;
			case ViewLeaderboard:
				this.viewLeaderboard();
				break;
			default:
				break;
			}
		}

		signInAction = SignInAction.None;
	}

	@Override
	public final void h_() {
		Log.i(logTag, "Player"+playerIndex+" onTurnBasedMatchRemoved");
	}

	@Override
	protected final void resetGame() {
		super.resetGame();
		if (match != null) {
			// Spielzug lokal gefuehrt und nun Turn zum Gegenspieler
			if (battle.getActiveIndex()==playerIndex && battle.getShotCount() >= battle.getTurnLength()) {
				takeTurn();
				turnSent = true;
			}
		}
	}

	@Override
	protected final void clearGame() {
		super.clearGame();
		
		// Back to the no-match state. Unregistering is tried only when signed in, and failures are
		// only logged.
		match = null;
		playerIndex = -1;
		turnSent = false;
		
		if (isSignedIn()) {
			try {
				Log.d(logTag, "UNregisterMatchUpdateListener");
				com.google.android.gms.games.c.j.b(getApiClient());
			} catch (Exception ex) { Log.e(logTag, ex.getMessage()); }
		}
	}

	@Override
	public void onActivityResult( int requestCode, int responseCode, Intent intent ) {
		super.onActivityResult(requestCode, responseCode, intent);
		if (requestCode == 1001) {
			// Any result but RESULT_OK leaves the game.
			if (responseCode != RESULT_OK) {
				showMainMenu();
				
			} else {
				// Connect with players selected in dialog
			    final ArrayList<String> invitees = intent.getStringArrayListExtra("players");
			    int minAutoMatchPlayers = intent.getIntExtra("min_automatch_players", 0);
			    int maxAutoMatchPlayers = intent.getIntExtra("max_automatch_players", 0);

			    Bundle autoMatchCriteria = null;
			    // Auto-match criteria are built only when at least one auto-match player was asked
			    // for; otherwise they stay null.
			    if (minAutoMatchPlayers > 0)
			    	autoMatchCriteria = com.google.android.gms.games.multiplayer.realtime.d.a(minAutoMatchPlayers, maxAutoMatchPlayers, 0L);
			    
				// Create TBEG with invitees
				com.google.android.gms.games.multiplayer.turnbased.d turnBasedMatchConfig = com.google.android.gms.games.multiplayer.turnbased.d.e()
						.a( invitees ).a(autoMatchCriteria).a().b();

				com.google.android.gms.games.c.j.a(getApiClient(), turnBasedMatchConfig)
						.a( new MatchCreatedCallback(this) );

			}
		}
		
		if (requestCode == 1002) {
			if (responseCode != RESULT_OK) {
				showMainMenu();
			} else {
			    TurnBasedMatch matchFound = intent.getParcelableExtra("turn_based_match");
			    if (matchFound != null) {
			    	match = matchFound;
			    	// Without match.n() data, the bytes from match.q() are the base of a rematch,
			    	// with the local side as 0.
			    	if (match.n() != null) {
			    		syncMatch();
			    	} else {
			    		byte[] lastGameSave = match.q();
			    		if (lastGameSave != null) {
			    			// Rematch
			    			playerIndex = 0;
			    			Log.i(logTag, "Create game as a rematch based on last game");
			    			replay = new SaveCodec( lastGameSave );
			    			
			    			GameInfo info = replay.getInfo();
			    			// Needs at least two entries in match.j(); the names come from the
			    			// first two.
			    			info.mPlayer1Name = match.j().get(0).f();
			    			info.mPlayer2Name = match.j().get(1).f();
			    			// Neuen Seed erzeugen
			    			info.mRandomSeed += 444L;
			    			// Built from info alone, so no loadouts of the last game carry over.
			    			replay = new SaveCodec(info);
			    			setupGame( info, 0 ); // battle neu
			    			Log.d(logTag, "registerMatchUpdateListener");
			    			com.google.android.gms.games.c.j.a(getApiClient(), this);
			    			currentPlayer().activate();
			    			updateHud(true);
			    		} else
			    			Log.e(logTag, "match data is empty!?");
			    	}
			    }
			}
		}
		// Returning from the leaderboard opened by viewLeaderboard always goes back to the menu.
		if (requestCode == 1003) { // viewLeaderboard
			exitToMenu();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Match state is cleared and unregistering tried before the activity is torn down.
		clearGame();
		super.onDestroy();
	}

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
    }

	@Override
	public void onResume() {
		super.onResume();
		if (this.match != null) {
			// Re-registers only while a match is held and the user is signed in.
			if (isSignedIn()) {
				Log.d(logTag, "registerMatchUpdateListener");
				com.google.android.gms.games.c.j.a( getApiClient(), this);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {

		// For a match nothing is written to the bundle, not even the superclass state.
		if (match == null) {
			// Nur bei Hotseat-Game nutzen
			super.onSaveInstanceState( savedInstanceState);
		}
	}

	@Override
	protected final void viewOnlineGames() {

		if (isSignedIn()) {
			Intent intent = com.google.android.gms.games.c.j.a(getApiClient());
			// Request 1002 returns the chosen match to onActivityResult.
			startActivityForResult( intent, 1002);
		} else if (!getGameHelper().isConnecting()) {
			// Versuche nachtr\u00e4glich sich anzumelden
			signInAction = SignInAction.ViewOnlineGames;
			beginUserSignIn();
		}  else {
			showConnectingHint();
		}
	
	}
	
	/**
	 * Opens the leaderboard with request 1003. Otherwise it signs in first with ViewLeaderboard,
	 * so onSignInSucceeded calls this again.
	 */
	protected final void viewLeaderboard() {
			
		if (isSignedIn()) {
			startActivityForResult( com.google.android.gms.games.c.h.a( getApiClient(), "YOUR_LEADERBOARD_ID" ), 1003);
		} else if (!getGameHelper().isConnecting()) {
			// Versuche nachtr\u00e4glich sich anzumelden
			signInAction = SignInAction.ViewLeaderboard;
			beginUserSignIn();
		} else 
			super.showConnectingHint();
		
	}
	
	

}
