/*
 * Drives the online flows of OnlineGameAct through request codes and a second client. The app
 * signs in first and then opens the screen asked for with startActivityForResult, and the test
 * answers each request with receiveResult. Matches are built from chosen opponents, an inbox pick
 * or a launch intent; shots are fired by touches on the game view and the battle is stepped by
 * settle. The opponent's turns arrive as data stored by the bob client and are replayed with
 * RemoteTicks, and SaveCodec decodes the stored data to check what each side sent.
 */
package de.pelrozo.xcannon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.ScoreResult;
import com.google.android.gms.games.c;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.d;
import com.google.android.gms.games.multiplayer.turnbased.h;

import de.pelrozo.xcannon.game.GameInfo;
import de.pelrozo.xcannon.game.Point;
import de.pelrozo.xcannon.gameandroid.Camera;
import de.pelrozo.xcannon.gameandroid.WinDialog;
import de.pelrozo.xcannon.menu.MainMenuDialog;
import de.pelrozo.xcannon.player.Loadout;
import de.pelrozo.xcannon.player.RemotePlayer;
import de.pelrozo.xcannon.player.RemoteTicks;
import de.pelrozo.xcannon.player.SaveCodec;
import de.pelrozo.xcannonfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The online jobs of OnlineGameAct through the Play Games stand-in. The test answers the Play
 * Games screens (requests 1001 opponents, 1002 inbox, 1003 leaderboard); a second client of the
 * stand-in, or a second OnlineGameAct signed in as another player, is the opponent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineMatchTest {
    /**
     * A fixed seed, set before each match is built, gives every run the same level.
     */
    static final long SEED = 1234;
    static final String BOARD = "YOUR_LEADERBOARD_ID";
    /**
     * A second client, signed in as player2, plays the opponent's side against the app.
     */
    GoogleApiClient bob;

    @Before
    public void setUp() {
        c.reset();
        bob = new GoogleApiClient("player2", "Bob");
    }

    static void idle() {
        // Runs the tasks posted to the main looper; the helpers call it after each input so that
        // dialogs, results and callbacks have taken effect before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static OnlineGameAct launch(Intent intent) {
        // setup takes the activity through create, start and resume; a null intent is a plain
        // launch.
        OnlineGameAct act = Robolectric.buildActivity(OnlineGameAct.class, intent).setup().get();
        idle();
        return act;
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Main menu: New online game, then Start on the online dialog. */
    static void startOnline() {
        Dialog menu = ShadowDialog.getLatestDialog();
        click(menu, R.id.btn_online_game);
        click(menu, R.id.btn_start);
    }

    static IntentForResult request(Activity act, int code) {
        // Takes the next activity started for a result and checks its request code. Each call
        // consumes one, and if there is none the null result throws a NullPointerException.
        IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(code, r.requestCode);
        return r;
    }

    /** Answers the select-opponents screen (request 1001) with invitees and auto-match players. */
    static void chooseOpponents(OnlineGameAct act, int autoMatch, String... invitees) {
        IntentForResult r = request(act, 1001);
        // The seed is set on pendingInfo before the result is delivered.
        act.pendingInfo.mRandomSeed = SEED; // the same level on every run
        Intent data = new Intent().putStringArrayListExtra("players", new ArrayList<>(Arrays.asList(invitees)))
                .putExtra("min_automatch_players", autoMatch).putExtra("max_automatch_players", autoMatch);
        shadowOf(act).receiveResult(r.intent, Activity.RESULT_OK, data);
        idle();
    }

    /** A game against Bob, invited from the menu; the app is side 0. */
    OnlineGameAct invitedGame() {
        OnlineGameAct act = launch(null);
        startOnline();
        chooseOpponents(act, 0, "player2");
        return act;
    }

    /** A touch on the game view at a world point (the camera's screen-to-world map inverted). */
    static MotionEvent touch(OnlineGameAct act, int action, Point world) {
        Camera cam = act.gameView.getCamera();
        Point o = cam.toWorld(new Point(0, 0));
        float s = cam.getScale();
        // Inverts the camera: screen x is (world x - origin x) times scale, and screen y is
        // (origin y - world y) times scale, because world y grows upward. With origin (100, 500),
        // scale 2 and world (150, 400), the touch lands at (100.5, 200.5); the 0.5 aims at the
        // pixel's centre.
        return MotionEvent.obtain(0, 0, action, (world.tileX - o.tileX) * s + 0.5f, (o.tileY - world.tileY) * s + 0.5f, 0);
    }

    /** A player's shot: touch the cannon, then press and release the aim overlay's centre. */
    static void fire(OnlineGameAct act, int cannon) {
        Point tip = act.battle.getActiveCastle().getCannons().get(cannon).getTip();
        // The first down and up selects the cannon, and the second pair on the same tip fires it.
        for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
            act.gameView.dispatchTouchEvent(touch(act, a, tip));
        idle();
    }

    /** Runs the simulation as GameThread does until the battle is idle. */
    static void settle(OnlineGameAct act) {
        // Up to 5000 updates are run; the assertion fails if the battle is still busy after that.
        for (int i = 0; i < 5000 && act.battle.isBusy(); i++)
            act.battle.update();
        assertFalse(act.battle.isBusy());
        idle();
    }

    static void playTurn(OnlineGameAct act) {
        // Two shots make a turn, the default the menu shows and the count bobsMatch sets.
        for (int shot = 0; shot < 2; shot++) {
            fire(act, 0);
            settle(act);
        }
    }

    /** The remote player's replay timer ticks run here, then the shot flies. */
    static void replayShot(OnlineGameAct act) {
        RemoteTicks.run((RemotePlayer) act.currentPlayer());
        settle(act);
    }

    static Loadout shot(int cannon, int angle, int power) {
        Loadout l = new Loadout();
        // Narrowing to byte wraps values above 127; cannon -1 stays -1 and is used for no cannon
        // chosen.
        l.cannonIndex = (byte) cannon;
        l.angle = (byte) angle;
        l.power = (byte) power;
        return l;
    }

    /** The stored match's data decoded, as the opponent's client reads it. */
    static SaveCodec data(String matchId) {
        return new SaveCodec(c.j.getMatch(matchId).n());
    }

    static String text(Object owner, int id) {
        // Any owner that is not an Activity is cast to Dialog, so other types throw
        // ClassCastException.
        View v = owner instanceof Activity ? ((Activity) owner).findViewById(id) : ((Dialog) owner).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    @Test
    public void signsInFirstThenOpensTheScreenAskedFor() {
        OnlineGameAct create = launch(null);
        // The activity is not signed in at launch; choosing the online game signs it in before
        // request 1001 starts.
        assertFalse(create.isSignedIn());
        startOnline();
        assertTrue(create.isSignedIn());
        request(create, 1001);

        OnlineGameAct lobby = launch(null);
        click(ShadowDialog.getLatestDialog(), R.id.btn_online_lobby);
        assertTrue(lobby.isSignedIn());
        request(lobby, 1002);

        OnlineGameAct board = launch(null);
        board.viewLeaderboard();
        assertTrue(board.isSignedIn());
        assertEquals(BOARD, request(board, 1003).intent.getStringExtra("leaderboard_id"));
        // Once the leaderboard screen is open, the pending sign-in action is back to None.
        assertEquals(SignInAction.None, board.signInAction);

        // Started by Play Games for a match: signing in builds that match instead.
        OnlineGameAct started = launch(new Intent().putExtra("turn_based_match", bobsMatch()));
        // This activity was launched with a match, so the lobby button builds that match at side 1
        // with the opponent's two loadouts and starts no inbox screen.
        click(ShadowDialog.getLatestDialog(), R.id.btn_online_lobby);
        assertNull(shadowOf(started).getNextStartedActivityForResult());
        assertEquals(1, started.playerIndex);
        assertEquals(2, started.replay.getLoadoutCount());
    }

    @Test
    public void createAsksForOpponentsAndSetsUpSideZero() {
        OnlineGameAct act = launch(null);
        startOnline();
        // Cancelling the opponents screen returns to a showing main menu with no battle.
        shadowOf(act).receiveResult(request(act, 1001).intent, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MainMenuDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(act.battle);

        startOnline();
        chooseOpponents(act, 0, "player2");
        TurnBasedMatch m = c.j.getMatch(act.match.c());
        assertEquals(2, m.j().size());
        // The creator is side 0, with its own name first and the invitee's display name second.
        assertEquals(0, act.playerIndex);
        assertEquals("Player 1", text(act, R.id.player1_name));
        assertEquals("Bob", text(act, R.id.player2_name));
        assertTrue(act.currentPlayer().isLocal());
        assertEquals(View.VISIBLE, act.findViewById(R.id.player1_ctrls).getVisibility());
    }

    @Test
    public void autoMatchedPlayerJoinsAsSideOneUnderItsOwnName() {
        OnlineGameAct host = launch(null);
        startOnline();
        chooseOpponents(host, 1);
        // With one auto-match slot and no invitee, the opponent's name shows "?".
        assertEquals("?", text(host, R.id.player2_name));
        playTurn(host);
        TurnBasedMatch m = c.j.getMatch(host.match.c());
        assertNull(m.turn); // waits for an auto-matched player

        // This launch signs in as player2 through the intent's extras, so chooseOpponents with one
        // auto-match slot joins the host's waiting match.
        OnlineGameAct guest = launch(new Intent().putExtra("player_id", "player2").putExtra("display_name", "Bob"));
        startOnline();
        chooseOpponents(guest, 1);
        assertEquals(m.c(), guest.match.c());
        assertEquals(1, guest.playerIndex);
        assertEquals("Player 1", text(guest, R.id.player1_name));
        assertEquals("Bob", text(guest, R.id.player2_name));
        // The host's two shots are replayed before the guest, side 1, gets control.
        replayShot(guest);
        replayShot(guest);
        assertEquals(1, guest.currentPlayer().getPlayerIndex());
        assertTrue(guest.currentPlayer().isLocal());
        playTurn(guest);
        // After the guest's turn the match's turn is p_1, and four loadouts are stored.
        assertEquals("p_1", m.turn);
        assertEquals(4, data(m.c()).getLoadoutCount());
    }

    @Test
    public void turnsGoToTheOpponentAndItsTurnIsReplayed() {
        OnlineGameAct act = invitedGame();
        String id = act.match.c();
        fire(act, 0);
        settle(act);
        assertNull(c.j.getMatch(id).n()); // one of two shots: nothing sent yet
        fire(act, 0);
        // The turn goes to p_2 as the second shot is fired, before that shot lands.
        assertEquals("p_2", c.j.getMatch(id).turn);
        settle(act);
        assertEquals(1, act.battle.getActiveIndex());

        SaveCodec opp = data(id);
        assertEquals(2, opp.getLoadoutCount());
        // The opponent appends two shots from cannon 1 at angle 30 and power 60 and hands the turn
        // back to p_1.
        opp.addLoadout(shot(1, 30, 60));
        opp.addLoadout(shot(1, 30, 60));
        c.j.a(bob, id, opp.toBytes(), "p_1").a(r -> assertEquals(0, r.b().e()));
        replayShot(act);
        // The first replayed shot sets cannon 1 of castle 1 to the angle and power that were sent.
        assertEquals(30, act.battle.getCastle(1).getCannons().get(1).getAngle());
        assertEquals(60, act.battle.getCastle(1).getCannons().get(1).getPower());
        replayShot(act);
        assertEquals(4, act.battle.getTurnNumber());
        assertEquals("p_1", c.j.getMatch(id).turn); // nothing sent back when the opponent's turn ends
        assertTrue(act.currentPlayer().isLocal());
        assertEquals(View.VISIBLE, act.findViewById(R.id.player1_ctrls).getVisibility());
        playTurn(act);
        // The app's second turn adds two loadouts to the four already stored.
        assertEquals(6, data(id).getLoadoutCount());
        SaveCodec next = data(id);
        next.addLoadout(shot(-1, 0, 0));             // Bob ends his next turn with no cannon chosen
        c.j.a(bob, id, next.toBytes(), "p_1");
        // The no-cannon loadout still ends the opponent's turn, giving turn 7 and control back to
        // the app.
        replayShot(act);
        assertEquals(7, act.battle.getTurnNumber());
        assertTrue(act.currentPlayer().isLocal());
    }

    /** A match Bob made, inviting player1, after Bob's first turn: player1 is to move. */
    TurnBasedMatch bobsMatch() {
        // The bob client builds a match inviting player1. Its GameInfo is the opponent's view,
        // with names in its own order, the shared seed and two shots per turn.
        d config = d.e().a(new ArrayList<>(Arrays.asList("player1"))).a((Bundle) null).a().b();
        // A one-element array lets the callback store the created match, because a lambda can
        // capture only effectively final locals.
        TurnBasedMatch[] created = new TurnBasedMatch[1];
        c.j.a(bob, config).a(r -> created[0] = ((h) r).a());
        GameInfo info = new GameInfo();
        info.mType = GameInfo.Type.Online;
        info.mRandomSeed = SEED;
        info.mShotsPerTurn = 2;
        info.mPlayer1Name = "Bob";
        info.mPlayer2Name = "Player 1";
        SaveCodec bobs = new SaveCodec(info);
        bobs.addLoadout(shot(0, 40, 50));
        bobs.addLoadout(shot(0, 40, 50));
        c.j.a(bob, created[0].c(), bobs.toBytes(), "p_2");
        return created[0];
    }

    @Test
    public void lobbyBuildsAMatchFromItsDataAndStartsARematch() {
        String id = bobsMatch().c();
        OnlineGameAct act = launch(null);
        click(ShadowDialog.getLatestDialog(), R.id.btn_online_lobby);
        IntentForResult inbox = request(act, 1002);
        // The inbox request carries the player's matches in its "matches" extra, and the first one
        // is sent back as the choice.
        ArrayList<TurnBasedMatch> mine = inbox.intent.getParcelableArrayListExtra("matches");
        shadowOf(act).receiveResult(inbox.intent, Activity.RESULT_OK, new Intent().putExtra("turn_based_match", mine.get(0)));
        idle();
        // From the stored data the app is side 1 with the opponent's name first, and both opponent
        // shots are replayed before the app may act.
        assertEquals(1, act.playerIndex);
        assertEquals("Bob", text(act, R.id.player1_name));
        replayShot(act);
        replayShot(act);
        assertTrue(act.currentPlayer().isLocal());

        c.j.a(bob, id); // Bob ends the match
        // Back leaves the finished match for the main menu, from which the rematch is picked in
        // the inbox.
        act.onBackPressed();
        idle();
        TurnBasedMatch rematch = c.j.rematch(act.getApiClient(), id);
        click(ShadowDialog.getLatestDialog(), R.id.btn_online_lobby);
        shadowOf(act).receiveResult(request(act, 1002).intent, Activity.RESULT_OK, new Intent().putExtra("turn_based_match", rematch));
        idle();
        assertEquals(0, act.playerIndex);
        // The rematch starts afresh: side 0, the seed SEED plus 444, no loadouts, and the app's
        // name first.
        assertEquals(SEED + 444, act.replay.getInfo().mRandomSeed);
        assertEquals(0, act.replay.getLoadoutCount());
        assertEquals("Player 1", text(act, R.id.player1_name));
        assertEquals("Bob", text(act, R.id.player2_name));
        assertTrue(act.currentPlayer().isLocal());
        assertEquals(0, act.currentPlayer().getPlayerIndex());
    }

    @Test
    public void winnerFinishesWithDataScoresAndOpensTheLeaderboard() {
        OnlineGameAct act = invitedGame();
        String id = act.match.c();
        // The leaderboard already holds 1000 for this player, so the new total can be checked by
        // difference.
        c.h.a(act.getApiClient(), BOARD, 1000);
        fire(act, 0);
        act.battle.getCastle(1).king.mark(); // the ball hits Bob's king
        settle(act);

        TurnBasedMatch m = c.j.getMatch(id);
        // Only the winner is listed as finished, with its single loadout stored.
        assertEquals(Arrays.asList("player1"), m.finishedBy);
        assertEquals(1, data(id).getLoadoutCount());
        assertEquals(1, c.g.getSteps(act.getApiClient(), "YOUR_ACHIEVEMENT_ID"));
        assertTrue(c.g.isUnlocked(act.getApiClient(), "ACHIEVEMENT_ID_PLACEHOLDER_4")); // won with one shot
        long[] score = new long[1];
        c.h.b(act.getApiClient(), BOARD).a(r -> score[0] = ((ScoreResult) r).getScore());
        // The total must be the earlier 1000 plus the 401 the win dialog reports.
        assertEquals(1000 + 401, score[0]);

        WinDialog win = (WinDialog) ShadowDialog.getLatestDialog();
        assertEquals("Player 1 wins!", text(win, R.id.winner_message));
        assertEquals("Score: +401", text(win, R.id.winner_submessage));
        // Once the leaderboard screen returns, the match is cleared and the main menu shows again.
        click(win, R.id.button_show_leaderboard);
        shadowOf(act).receiveResult(request(act, 1003).intent, Activity.RESULT_OK, null);
        idle();
        assertNull(act.match);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MainMenuDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loserFinishesWithoutData() {
        OnlineGameAct act = invitedGame();
        String id = act.match.c();
        playTurn(act);
        SaveCodec opp = data(id);
        opp.addLoadout(shot(0, 45, 50));
        byte[] won = opp.toBytes();
        c.j.a(bob, id, won).a(r -> assertEquals(0, r.b().e())); // Bob's winning shot
        // RemoteTicks replays the opponent's shot, and marking the app's king makes it land as the
        // opponent's win.
        RemoteTicks.run((RemotePlayer) act.currentPlayer());
        act.battle.getCastle(0).king.mark(); // it hits the app's king
        settle(act);
        TurnBasedMatch m = c.j.getMatch(id);
        // The opponent is listed as finished first, then the app, and the stored bytes must be the
        // opponent's winning data unchanged.
        assertEquals(Arrays.asList("player2", "player1"), m.finishedBy);
        assertArrayEquals(won, m.n());
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // status 0, no warning
        Dialog win = ShadowDialog.getLatestDialog();
        assertEquals("Bob wins!", text(win, R.id.winner_message));
        click(win, R.id.button_finish_game);
        assertNull(act.match);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MainMenuDialog);
    }

    static void assertWarning(String title, String message) {
        // Checks the latest alert's title and message, then presses its positive button and
        // expects it closed, so the next alert can be checked on its own.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(title, shadowOf(alert).getTitle().toString());
        assertEquals(message, shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(alert.isShowing());
    }

    @Test
    public void warningsShowForKnownStatusAndUnknownFormats() {
        OnlineGameAct act = invitedGame();
        String id = act.match.c();
        // The payload named newer must bring the outdated-format warning and the damaged one the
        // invalid-format warning, each shown as soon as it is stored.
        byte[] newer = { 127, 1, 2, 3, 127, 3, 0, 0 };
        c.j.a(bob, id, newer, "p_1");
        assertWarning("Format error", act.getString(R.string.format_outdated));
        byte[] damaged = { 4, 0, 1, 2, 3, 4, 5, 6 };
        c.j.a(bob, id, damaged, "p_1");
        assertWarning("Format error", act.getString(R.string.format_invalid));

        c.j.a(bob, id); // Bob leaves: the match is over
        // Playing a turn after the match has ended brings the inactive-match warning.
        playTurn(act);
        assertWarning("Warning", act.getString(R.string.match_error_inactive_match));
    }
}
