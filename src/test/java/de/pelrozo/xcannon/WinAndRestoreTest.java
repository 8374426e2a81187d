/*
 * Covers the end of a game, AdHelper's gate on ads, and OnlineGameAct rebuilding a running game
 * after controller.recreate(). Games start either through the menu buttons or through startGame,
 * which writes type and seed into gameInfo and dismisses the menu. Clock-bound checks move
 * Robolectric's clock, and the interstitial is read from AdHelper's private static field. Restore
 * tests capture a state() string, the heights and a copy of the drawn bitmap, recreate the
 * activity and require all three to match.
 */
package de.pelrozo.xcannon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.e;

import de.pelrozo.xcannon.game.Castle;
import de.pelrozo.xcannon.game.GameInfo;
import de.pelrozo.xcannon.game.Projectile;
import de.pelrozo.xcannon.gameandroid.WinDialog;
import de.pelrozo.xcannon.menu.MainMenuDialog;
import de.pelrozo.xcannon.player.AIPlayer;
import de.pelrozo.xcannon.player.Loadout;
import de.pelrozo.xcannon.player.Player;
import de.pelrozo.xcannon.player.SaveCodec;
import de.pelrozo.xcannonfree.R;

import java.time.Duration;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The end of a game and a game kept across a recreated activity. AdHelper is instrumented so that
 * its System.currentTimeMillis reads Robolectric's clock, which the tests move.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "de.pelrozo.xcannon.AdHelper")
public class WinAndRestoreTest {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Closes the start menu with these settings, as its Start button does. */
    private static OnlineGameAct startGame(ActivityController<OnlineGameAct> controller, GameInfo.Type type, long seed) {
        OnlineGameAct act = controller.setup().get();
        // These fields are written before the dismiss, because the game is built from gameInfo
        // when the menu closes.
        act.gameInfo.mType = type;
        act.gameInfo.mRandomSeed = seed;
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        return act;
    }

    /**
     * The field is static, so get takes a null receiver; the tests read it again after a second
     * loadAd.
     */
    private static e interstitial() throws ReflectiveOperationException {
        java.lang.reflect.Field field = AdHelper.class.getDeclaredField("interstitial");
        field.setAccessible(true);
        return (e) field.get(null);
    }

    /** Moves the clock forward to the next time whose milliseconds within the second are ms. */
    private static void clockToMillis(int ms) {
        // floorMod keeps the step in 0 to 999 even when the target is below the current
        // milliseconds. From 1234567 ms with a target of 500 the step is 933, landing on 1235500,
        // and a clock already on 500 stays put.
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.floorMod(ms - ShadowSystem.currentTimeMillis(), 1000)));
    }

    @Test
    public void finishAfterTheWinShowsTheAdAndItsListenerReturnsToTheMenu() throws Exception {
        OnlineGameAct act = Robolectric.buildActivity(OnlineGameAct.class).setup().get();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.btn_two_player_game).performClick();
        menu.findViewById(R.id.btn_start).performClick();
        idle();
        Castle enemy = act.battle.getCastle(1);
        // handleHit returns true when the projectile's point meets the castle; placed on the
        // king's own point, it marks the king.
        assertTrue(enemy.handleHit(new Projectile(enemy.king, 0, 0, false), act.battle.getEffects()));
        // Up to 40 frames, each followed by an idle so that the dialog posted by the win can
        // appear; the bound turns a missing dialog into an assertion failure instead of an endless
        // loop.
        for (int i = 0; i < 40 && !(ShadowDialog.getLatestDialog() instanceof WinDialog); i++) {
            act.battle.update();
            idle();
        }
        Dialog win = ShadowDialog.getLatestDialog();
        assertTrue(win instanceof WinDialog);
        e ad = interstitial();
        assertTrue(ad.a());
        // The clock moves a minute on before Finish, and across the click a() goes from true to
        // false.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        win.findViewById(R.id.button_finish_game).performClick();
        idle();
        assertFalse(win.isShowing());
        assertFalse(ad.a());
        assertTrue(ShadowDialog.getLatestDialog() instanceof MainMenuDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(act.battle);
        assertEquals(View.VISIBLE, act.findViewById(R.id.menu_bg_stuff).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.simulation_view).getVisibility());
    }

    @Test
    public void anAdIsSkippedOnlyWithinAMinuteOfTheResetAndOnAJitteredMillisecond() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array, because the lambda cannot assign to a local; every showAdThen call
        // here must run the callback exactly once, at once.
        int[] runs = { 0 };
        Runnable todo = () -> runs[0]++;
        AdHelper.loadAd(context);
        AdHelper.resetAdTimer();
        e ad = interstitial();
        // Just after resetAdTimer: at millisecond 500 the callback runs and a() stays true; at 250
        // it runs and a() turns false; a further call still runs it.
        clockToMillis(500);
        AdHelper.showAdThen(todo);
        assertEquals(1, runs[0]);
        assertTrue(ad.a());
        clockToMillis(250);
        AdHelper.showAdThen(todo);
        assertEquals(2, runs[0]);
        assertFalse(ad.a());
        AdHelper.showAdThen(todo);
        assertEquals(3, runs[0]);
        AdHelper.loadAd(context);
        ad = interstitial();
        // The new object is read again and the clock moved a minute past the reset; at millisecond
        // 500, a() then turns false as well.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        clockToMillis(500);
        AdHelper.showAdThen(todo);
        assertEquals(4, runs[0]);
        assertFalse(ad.a());
    }

    private static String state(GameAct act) {
        // Joins turn number, active side, wind, loadout count and each castle's gold, funds, balls
        // and income into one string, so that a mismatch prints every field. Only castles 0 and 1
        // are read.
        StringBuilder s = new StringBuilder("ticks " + act.battle.getTurnNumber() + " side " + act.battle.getActiveIndex()
                + " wind " + act.battle.getWind() + " loadouts " + act.replay.getLoadoutCount());
        for (int i = 0; i < 2; i++) {
            Castle c = act.battle.getCastle(i);
            s.append(" | gold ").append(c.getGold()).append(" funds ").append(c.getFunds())
                    .append(" balls ").append(c.getBalls().size()).append(" income ").append(c.getIncome());
        }
        return s.toString();
    }

    @Test
    public void aRecreatedActivityReplaysTheLoadoutsIntoTheSameGame() {
        ActivityController<OnlineGameAct> controller = Robolectric.buildActivity(OnlineGameAct.class);
        OnlineGameAct act = startGame(controller, GameInfo.Type.TwoPlayer, 3);
        // Side 0 buys a headframe and fires at target 0 with angle 30 and power 80, then side 1
        // only ends its turn.
        act.findViewById(R.id.btn_buy_supplies0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_buy_headframe).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_buy_done).performClick();
        idle();
        Player player = act.currentPlayer();
        player.setTarget(0);
        player.setAngle(30);
        player.setPower(80);
        assertTrue(player.fire());
        // Stepped until the shot rests, which hands the turn to side 1 before its finish button is
        // pressed.
        while (act.battle.isBusy())
            act.battle.update();
        idle();
        act.findViewById(R.id.btn_finish_turn_1).performClick();
        idle();
        String played = state(act);
        assertTrue(played, played.startsWith("ticks 2 side 0"));
        // The heights are cloned and the bitmap copied, so the snapshot stays as played while the
        // old activity goes and the new one builds its battle.
        int[] heights = act.battle.getHeights().clone();
        android.graphics.Bitmap drawn = act.battle.getTargetBitmap().copy(android.graphics.Bitmap.Config.ARGB_8888, false);

        // recreate destroys this activity and builds a new instance, which must reach the same
        // state string, heights and picture.
        controller.recreate();
        OnlineGameAct restored = controller.get();
        assertNotSame(act, restored);
        assertEquals(played, state(restored));
        assertArrayEquals(heights, restored.battle.getHeights());
        assertTrue(drawn.sameAs(restored.battle.getTargetBitmap()));
        assertEquals(View.VISIBLE, restored.findViewById(R.id.player1_ctrls).getVisibility());
    }

    @Test
    public void aGameRecreatedAfterAKingHitComesBackFinishedAndBackLeavesIt() {
        ActivityController<OnlineGameAct> controller = Robolectric.buildActivity(OnlineGameAct.class);
        OnlineGameAct act = startGame(controller, GameInfo.Type.TwoPlayer, 14);
        Player player = act.currentPlayer();
        player.setTarget(0);
        player.setAngle(69);
        player.setPower(98);                        // on level 14 this shot hits the right-hand king
        assertTrue(player.fire());
        Play.flyShot(act.battle);
        assertTrue(ShadowDialog.getLatestDialog() instanceof WinDialog);

        controller.recreate();
        OnlineGameAct restored = controller.get();
        // After recreate, the king is still marked and side 0's controls stay hidden; Back then
        // drops the battle and brings back the main menu.
        assertTrue(restored.battle.getCastle(1).king.isMarked());
        assertEquals(View.GONE, restored.findViewById(R.id.player1_ctrls).getVisibility());
        restored.onBackPressed();
        idle();
        assertNull(restored.battle);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MainMenuDialog);
    }

    @Test
    public void aSinglePlayerGameRecreatedAfterThreeRoundsComesBackTheSame() throws Exception {
        ActivityController<OnlineGameAct> controller = Robolectric.buildActivity(OnlineGameAct.class);
        OnlineGameAct act = startGame(controller, GameInfo.Type.SinglePlayer, 5);
        // The computer's private timerTask is read by reflection, so its ticks can run on the test
        // thread.
        java.lang.reflect.Field task = AIPlayer.class.getDeclaredField("timerTask");
        task.setAccessible(true);
        // The computer's timer is stopped and its ticks run here until it fires or ends its turn.
        // It may hit the king, which ends the game early.
        for (int round = 0; round < 3 && !act.battle.isGameOver(); round++) {
            act.findViewById(R.id.btn_finish_turn_0).performClick();
            AIPlayer ai = (AIPlayer) act.currentPlayer();
            ai.deactivate();
            TimerTask tick = (TimerTask) task.get(ai);
            // Ticks run until the computer has a shot in flight or the turn has left side 1.
            while (act.battle.getActiveIndex() == 1 && !act.battle.isBusy())
                tick.run();
            Play.flyShot(act.battle);
        }
        String played = state(act);
        int[] heights = act.battle.getHeights().clone();
        android.graphics.Bitmap drawn = act.battle.getTargetBitmap().copy(android.graphics.Bitmap.Config.ARGB_8888, false);

        controller.recreate();
        OnlineGameAct restored = controller.get();
        assertEquals(played, state(restored));
        assertArrayEquals(heights, restored.battle.getHeights());
        assertTrue(drawn.sameAs(restored.battle.getTargetBitmap()));
    }

    @Test
    public void applyToFiresAFireLoadoutToItsLandingAndOnlyEndsTheTurnForAnEndLoadout() {
        OnlineGameAct act = startGame(Robolectric.buildActivity(OnlineGameAct.class), GameInfo.Type.TwoPlayer, 3);
        // The codec is filled by hand: a fire loadout for cannon 0, and an end loadout with
        // cannonIndex 127 that buys one headframe.
        SaveCodec codec = new SaveCodec(act.gameInfo);
        Loadout fire = new Loadout();
        fire.cannonIndex = 0;
        fire.angle = 45;
        fire.power = 60;
        Loadout end = new Loadout();
        end.cannonIndex = 127;
        end.headframes = 1;
        codec.addLoadout(fire);
        codec.addLoadout(end);
        Castle own = act.battle.getCastle(0), other = act.battle.getCastle(1);
        int balls = own.getBalls().size(), funds = own.getFunds();

        // The first applyTo flies the shot to its landing. Side 1 is then active, with nothing in
        // flight; the cannon holds angle 45 and power 60, one ball is gone, and funds fall by the
        // power, 60.
        codec.applyTo(act.battle);
        assertEquals(1, act.battle.getTurnNumber());
        assertEquals(1, act.battle.getActiveIndex());
        assertFalse(act.battle.isBusy());
        assertEquals(45, own.getCannons().get(0).getAngle());
        assertEquals(60, own.getCannons().get(0).getPower());
        assertEquals(balls - 1, own.getBalls().size());
        assertEquals(funds - 60, own.getFunds());
        int gold = other.getGold(), otherBalls = other.getBalls().size();

        // Two more calls leave turn 2 with side 0 active. Side 1's gold falls by one headframe's
        // 700, not twice that, and it uses no ball.
        codec.applyTo(act.battle);
        codec.applyTo(act.battle);
        assertEquals(2, act.battle.getTurnNumber());
        assertEquals(0, act.battle.getActiveIndex());
        assertEquals(gold - 700, other.getGold());
        assertEquals(otherBalls, other.getBalls().size());
    }
}
