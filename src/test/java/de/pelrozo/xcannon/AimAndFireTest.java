/*
 * Exercises aiming and firing in a two-player game through the Play helpers. A tap on a cannon's
 * tip selects it and opens the aim controller, touches on rings around that tip change power and
 * angle, and a further tap on the tip fires. Each shot is checked against what it costs the
 * castle, one ball and funds equal to its power, and against the single loadout the replay
 * records. A refused shot must leave the battle idle, the replay empty and the controller active;
 * a last test checks where the Camera maps the screen's corner.
 */
package de.pelrozo.xcannon;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;

import de.pelrozo.xcannon.game.*;
import de.pelrozo.xcannon.gameandroid.Camera;
import de.pelrozo.xcannon.player.Loadout;
import de.pelrozo.xcannonfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AimAndFireTest {
    /** Touches at (r, degrees) on the aim rings of the cannon with tip t. */
    private static void ring(GameAct act, int action, Point t, double r, double deg) {
        // Converts the polar position to offsets from the tip with cos and sin: r 60 at 45 degrees
        // gives about (42.4, 42.4), and r 100 at -10 degrees about (98.5, -17.4). Play.touch
        // receives these offsets together with the tip.
        Play.touch(act, action, t, (float) (r * Math.cos(Math.toRadians(deg))), (float) (r * Math.sin(Math.toRadians(deg))));
    }

    /**
     * Polls up to 250 times with 20 ms sleeps, about five seconds in all, because a held step
     * repeats over time rather than at once; the final assertTrue fails the test if the condition
     * never became true.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void touchAimsAndTheCentreFires() throws Exception {
        OnlineGameAct act = Play.twoPlayerGame();
        Castle castle = act.battle.getCastle(0);
        Cannon cannon = castle.getCannons().get(0);
        Point tip = cannon.getTip();
        // The first tap on an unfired cannon's tip selects it as the target and opens the aim
        // overlay.
        Play.tap(act, tip, 0, 0);
        assertTrue(act.currentPlayer().hasTarget());
        assertTrue(act.aimController.isActive());

        ring(act, ACTION_DOWN, tip, 60, 45);        // grab the power ring, drag to 60 of 90 degrees
        ring(act, ACTION_MOVE, tip, 60, 54);
        ring(act, ACTION_UP, tip, 60, 60);
        // A delta of 1 accepts any power from 66 to 68 once the drag ends at 60 degrees.
        assertEquals(67, cannon.getPower(), 1);
        ring(act, ACTION_DOWN, tip, 100, -10);      // angle step down
        ring(act, ACTION_UP, tip, 100, -10);
        // A single press and release below the angle ring is one step with no repeat, so exactly
        // 44 is expected.
        assertEquals(44, cannon.getAngle());
        ring(act, ACTION_DOWN, tip, 100, 100);      // angle step up, held: repeats
        // Holding the press steps the angle up repeatedly; getting from 44 to 47 needs at least
        // three steps.
        waitFor(() -> cannon.getAngle() >= 47);
        ring(act, ACTION_UP, tip, 100, 100);
        // Power is read here so the held step-down is measured from whatever the drag and steps
        // left; a drop of 6 needs at least six steps.
        int power = cannon.getPower();
        ring(act, ACTION_DOWN, tip, 60, -10);       // power step down, held: repeats
        waitFor(() -> cannon.getPower() <= power - 6);
        ring(act, ACTION_UP, tip, 60, -10);

        // Balls and funds are captured before the firing tap so the shot's cost can be checked by
        // difference.
        int balls = castle.getBalls().size(), funds = castle.getFunds();
        // A tap on the tip of the cannon that is already selected fires it, which makes the battle
        // busy and closes the aim controller.
        Play.tap(act, tip, 0, 0);
        assertTrue(act.battle.isBusy());
        assertFalse(act.aimController.isActive());
        assertEquals(balls - 1, castle.getBalls().size());
        // Powder is charged equal to the shot's power: with power 60 and funds 500, funds must
        // fall to 440.
        assertEquals(funds - cannon.getPower(), castle.getFunds());
        // The replay must hold exactly one loadout, and its cannon index, angle and power must
        // match the cannon as it was fired.
        Loadout lo = act.replay.getLastLoadouts(1).getFirst();
        assertEquals(1, act.replay.getLoadoutCount());
        assertEquals(0, lo.cannonIndex);
        assertEquals(cannon.getAngle(), lo.angle);
        assertEquals(cannon.getPower(), lo.power);
    }

    @Test
    public void shotWithoutBallsOrPowderIsRefused() throws Exception {
        OnlineGameAct act = Play.twoPlayerGame();
        Castle castle = act.battle.getCastle(0);
        Point tip = castle.getCannons().get(0).getTip();
        Play.tap(act, tip, 0, 0);
        // With the ball list emptied, the firing tap is refused with the not-enough-balls toast.
        castle.getBalls().clear();
        Play.tap(act, tip, 0, 0);
        assertEquals(str(R.string.not_enough_balls), ShadowToast.getTextOfLatestToast());

        castle.loadLevel();                          // balls back; then powder below the power
        // The private funds field is set through reflection because the test has no setter;
        // renaming that field in Castle breaks this test.
        java.lang.reflect.Field funds = Castle.class.getDeclaredField("funds");
        funds.setAccessible(true);
        funds.setInt(castle, 40);
        Play.tap(act, tip, 0, 0);
        assertEquals(str(R.string.not_enough_powder), ShadowToast.getTextOfLatestToast());
        // A refused shot starts nothing: the battle stays idle, no loadout is recorded, and the
        // aim controller stays open for another try.
        assertFalse(act.battle.isBusy());
        assertEquals(0, act.replay.getLoadoutCount());
        assertTrue(act.aimController.isActive());
    }

    @Test
    public void onlyTouchesNearAnUnfiredCannonSelectAndNoneWhileAShotFlies() {
        OnlineGameAct act = Play.twoPlayerGame();
        Castle castle = act.battle.getCastle(0);
        Point tip = castle.getCannons().get(0).getTip();
        // A tap 80 units off the tip in y is too far to select the cannon.
        Play.tap(act, new Point(tip.tileX, tip.tileY + 80), 0, 0);
        assertFalse(act.currentPlayer().hasTarget());
        // markFired makes cannon 0 unselectable, even by a tap on its exact tip.
        castle.getCannons().get(0).markFired();
        Play.tap(act, tip, 0, 0);
        assertFalse(act.currentPlayer().hasTarget());

        Point other = castle.getCannons().get(1).getTip();
        // The first tap on cannon 1 selects it and the second fires it.
        Play.tap(act, other, 0, 0);
        Play.tap(act, other, 0, 0);                   // fires cannon 1
        assertTrue(act.battle.isBusy());
        // While the shot flies, a third tap must not reopen the aim controller, and there is still
        // only one loadout.
        Play.tap(act, other, 0, 0);
        assertFalse(act.aimController.isActive());
        assertEquals(1, act.replay.getLoadoutCount());
    }

    @Test
    public void theCameraKeepsTheViewInsideTheLevel() {
        Camera cam = new Camera();
        cam.setBounds(2000, 1000);
        // With bounds 2000 by 1000 and a view of 800 by 480, the screen's bottom-left pixel must
        // map to world (0, 0), so the view is held at the level's left and bottom edges.
        cam.setViewSize(800, 480);                   // the level's height fills the view
        Point bottomLeft = cam.toWorld(new Point(0, 480));
        assertEquals(0, bottomLeft.tileX);
        assertEquals(0, bottomLeft.tileY);
    }

    private static String str(int id) {
        // Resolves the resource through the Robolectric application so the toast is compared with
        // the same text the app shows.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
