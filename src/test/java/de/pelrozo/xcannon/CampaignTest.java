/*
 * Plays the campaign screen through its map view. Level points are found by scanning the campaign
 * drawable for its marker colour and scaling each hit to view coordinates; touches at those points
 * then pick levels. A battle is ended by marking the losing king and stepping the battle until the
 * WinDialog shows, and finishing returns to the map. The tests check that only level 0 is open at
 * first, that winning it unlocks level 1 for a later activity, and that SelectionListener advances
 * progress only for the highest open level.
 */
package de.pelrozo.xcannon;

import static de.pelrozo.xcannon.TestUi.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;

import de.pelrozo.xcannon.game.GameInfo;
import de.pelrozo.xcannon.gameandroid.WinDialog;
import de.pelrozo.xcannon.menu.CampaignMap;
import de.pelrozo.xcannon.menu.SelectionListener;
import de.pelrozo.xcannon.player.Player;
import de.pelrozo.xcannonfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CampaignTest {

    /** Opens the campaign screen and answers its map's level points in view coordinates. */
    private static List<float[]> openCampaign(Dialog menu) {
        click(menu, R.id.btn_campaing_game);
        CampaignMap map = menu.findViewById(R.id.campaign_image);
        Bitmap png = BitmapFactory.decodeResource(map.getResources(), R.drawable.campaign);
        List<float[]> points = new ArrayList<>();
        // Scans column by column and breaks at the first marker pixel in each column, so a column
        // yields at most one point and the points come out ordered by x, the order
        // findNearestPoint's indices are later checked against.
        for (int x = 0; x < png.getWidth(); x++)
            for (int y = 0; y < png.getHeight(); y++)
                if (png.getPixel(x, y) == 0xFFFF00FF) {
                    // Scales bitmap pixels to the view's size: on a 1000-pixel-wide drawable shown
                    // 500 wide, pixel x 300 becomes 150; the float division keeps the fraction.
                    points.add(new float[]{x * map.getWidth() / (float) png.getWidth(),
                            y * map.getHeight() / (float) png.getHeight()});
                    break;
                }
        return points;
    }

    private static void touch(Dialog menu, float[] at) {
        long now = SystemClock.uptimeMillis();
        // The map is given only an ACTION_DOWN at the point, and idle then runs whatever the touch
        // posted to the main looper.
        menu.findViewById(R.id.campaign_image).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        idle();
    }

    /** Runs the battle as the loop thread would until the game-over dialog is up. */
    private static WinDialog playUntilWon(OnlineGameAct act, int loser) {
        // Marking the loser's king lets the following updates end the battle, with up to 100
        // updates run. If no WinDialog appears, the cast throws for any other dialog type, or
        // yields null if there is no dialog.
        act.battle.getCastle(loser).king.mark();
        for (int i = 0; i < 100 && !(latestDialog() instanceof WinDialog); i++)
            act.battle.update();
        return (WinDialog) latestDialog();
    }

    @Test
    public void firstLevelWonUnlocksTheNextAndTheMapReturns() {
        OnlineGameAct act = start();
        Dialog menu = latestDialog();
        List<float[]> points = openCampaign(menu);
        // Nine markers are expected, and each must be found again as its own index.
        assertEquals(9, points.size());
        CampaignMap map = menu.findViewById(R.id.campaign_image);
        for (int i = 0; i < 9; i++)
            assertEquals(i, map.findNearestPoint(points.get(i)[0], points.get(i)[1]));

        // Level 1 is still locked: the touch leaves the menu up and creates no battle.
        touch(menu, points.get(1));
        assertTrue(menu.isShowing());
        assertNull(act.battle);

        touch(menu, points.get(0));
        assertFalse(menu.isShowing());
        // Level 0 is played against the Easy computer.
        assertEquals(GameInfo.AILevel.Easy, act.gameInfo.mAILevel);
        Player me = act.currentPlayer();
        // Aiming at its own cannon yields trajectory points here, unlike level 1, where
        // mTrajectoryHelp is off.
        me.aimAt(act.battle.getCastle(0).getCannons().get(0).getTip());
        assertTrue(me.hasTarget());
        assertFalse(me.getTrajectoryPoints().isEmpty());

        // Side 1 loses, so the player wins level 0, and finishing returns a dialog that holds the
        // campaign map again.
        click(playUntilWon(act, 1), R.id.button_finish_game);
        Dialog after = latestDialog();
        assertTrue(after.isShowing());
        assertNotNull(after.findViewById(R.id.campaign_image));

        // A new activity (the next start of the app) lets level 1 be played.
        OnlineGameAct next = start();
        // A fresh activity must read the unlocked level back from saved progress, so touching
        // level 1 now starts a battle.
        Dialog nextMenu = latestDialog();
        touch(nextMenu, openCampaign(nextMenu).get(1));
        assertFalse(nextMenu.isShowing());
        assertNotNull(next.battle);
        assertFalse(next.gameInfo.mTrajectoryHelp);
    }

    @Test
    public void onlyAWonHighestLevelUnlocks() {
        OnlineGameAct act = start();
        Dialog menu = latestDialog();
        touch(menu, openCampaign(menu).get(0));
        // The computer wins level 0: nothing is unlocked, the map comes back.
        click(playUntilWon(act, 0), R.id.button_finish_game);
        assertNotNull(latestDialog().findViewById(R.id.campaign_image));
        // A SelectionListener built on the activity reads the saved progress; the computer's win
        // left it at 0.
        SelectionListener progress = new SelectionListener(act);
        assertEquals(0, progress.getCurrentLevel());

        // Completing the highest open level, once it is selected, raises progress to 1.
        progress.onSelected(0);
        progress.completeLevel();
        assertEquals(1, progress.getCurrentLevel());
        // Winning level 0 again, or a level not yet reached, unlocks nothing more.
        progress.completeLevel();
        // completeLevel goes by the last onSelected value, so the repeat call still refers to
        // level 0, and level 3 lies beyond progress 1.
        progress.onSelected(3);
        progress.completeLevel();
        assertEquals(1, progress.getCurrentLevel());
    }
}
