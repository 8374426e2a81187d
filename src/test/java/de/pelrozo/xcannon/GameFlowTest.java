/*
 * Runs a single-player game end to end. Settings are cycled in the menu, the battle's terrain is
 * drawn, and the turn passes to the computer, whose timer task is run by hand until it fires. The
 * battle is then stepped until the shot lands and control returns, and a new start checks that the
 * settings were saved. A two-player test checks that each turn shows only the active side's
 * controls and wind label, and a pure test checks that LevelLayout depends only on the random
 * seed.
 */
package de.pelrozo.xcannon;

import static de.pelrozo.xcannon.TestUi.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import de.pelrozo.xcannon.game.Castle;
import de.pelrozo.xcannon.game.GameInfo;
import de.pelrozo.xcannon.game.LevelLayout;
import de.pelrozo.xcannon.game.RandomUtil;
import de.pelrozo.xcannon.gameandroid.TerrainRenderer;
import de.pelrozo.xcannon.player.AIPlayer;
import de.pelrozo.xcannon.player.LocalPlayer;
import de.pelrozo.xcannon.player.Loadout;
import de.pelrozo.xcannonfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameFlowTest {

    @Test
    public void singlePlayerSavesItsSettingsAndTheComputerPlaysItsTurn() throws Exception {
        OnlineGameAct act = start();
        Dialog menu = latestDialog();
        click(menu, R.id.btn_singleplayer_game);
        assertEquals(act.getString(R.string.player1), text(menu, R.id.edit_player1_name));
        assertEquals(act.getString(R.string.ai), text(menu, R.id.edit_player2_name));
        String[] levels = act.getResources().getStringArray(R.array.ailevel);
        String[] sizes = act.getResources().getStringArray(R.array.worldsize);
        // Normal and Middle at first; five steps wrap round to Easy and Small.
        for (int i = 1; i <= 5; i++) {
            // Each click moves one entry on from index 1, so after i clicks the label shows entry
            // (1 + i) % 3: i 1 gives 2, i 2 gives 0, and i 5 ends on 0.
            click(menu, R.id.btn_ai_level);
            click(menu, R.id.btn_world_size);
            assertTrue(text(menu, R.id.btn_ai_level).endsWith(" " + levels[(1 + i) % 3]));
            assertTrue(text(menu, R.id.btn_world_size).endsWith(" " + sizes[(1 + i) % 3]));
        }
        click(menu, R.id.btn_start);

        TerrainRenderer battle = act.battle;
        assertFalse(menu.isShowing());
        assertEquals(View.VISIBLE, act.findViewById(R.id.simulation_view).getVisibility());
        // A small world of 80 to 85 tiles of 8 units, drawn: ground under the surface, sky above it.
        int width = battle.getHeights().length;
        // The heights array holds one value per world unit, so 80 to 85 tiles of 8 units give 640
        // to 680 entries.
        assertTrue(width >= 640 && width <= 680);
        Bitmap picture = battle.getTargetBitmap();
        // Converts world x to a bitmap column: with width 660 and a 1320-pixel bitmap, scale 2
        // puts x 330 at column 660. The second pixel lies 8 units below the surface, counted up
        // from the bottom row, and must differ from the top row's sky.
        float scale = picture.getWidth() / (float) width;
        int x = width / 2, px = (int) (x * scale);
        assertNotEquals(picture.getPixel(px, 0),
                picture.getPixel(px, picture.getHeight() - (int) ((battle.getHeights()[x] - 8) * scale)));
        assertTrue(act.currentPlayer() instanceof LocalPlayer);
        assertEquals(0, act.currentPlayer().getPlayerIndex());

        // Half the computer's balls are gone, so it has something to buy.
        Castle aiCastle = battle.getCastle(1);
        // Removes balls from the front until at most half the slots are filled: 10 slots leave 5,
        // and 9 slots leave 4 because of integer division.
        while (aiCastle.getBalls().size() > aiCastle.getBallSlotCount() / 2)
            aiCastle.getBalls().remove(0);
        act.findViewById(R.id.btn_finish_turn_0).performClick();
        AIPlayer ai = (AIPlayer) act.currentPlayer();
        // Its timer is stopped and its task run here, tick by tick, until it has fired.
        ai.deactivate();
        idle();
        assertEquals(1, ai.getPlayerIndex());
        // The AI's private timerTask field is read by reflection after deactivate, so its ticks
        // can be run on this thread; renaming the field breaks the test.
        Field f = AIPlayer.class.getDeclaredField("timerTask");
        f.setAccessible(true);
        TimerTask tick = (TimerTask) f.get(ai);
        // Each run is one tick, and up to 300 ticks are allowed for the computer to buy, aim and
        // fire.
        for (int i = 0; i < 300 && battle.getProjectile() == null; i++)
            tick.run();
        assertNotNull(battle.getProjectile());
        Loadout shot = act.replay.getLastLoadouts(1).getFirst();
        assertTrue(shot.balls > 0);
        assertTrue(shot.cannonIndex >= 0 && shot.cannonIndex < aiCastle.getCannons().size());
        // Exactly one aim point is recorded for the single shot.
        assertEquals(1, ai.getAimPoints().size());

        // The loop thread's work: update until the shot has landed and the idle is over.
        for (int i = 0; i < 5000 && battle.isBusy(); i++)
            battle.update();
        // After the update loop, idle runs what the end of the turn posted to the main looper
        // before anything is checked.
        idle();
        assertNull(battle.getProjectile());
        // Control returns to side 0 on turn 2, with its controls shown.
        assertEquals(0, battle.getActiveIndex());
        assertEquals(2, battle.getTurnNumber());
        assertEquals(View.VISIBLE, act.findViewById(R.id.player1_ctrls).getVisibility());

        // The next visit to the screen brings the saved settings back.
        start();
        // The last cycle ended on index 0, Easy and Small, so the saved settings must show index 0
        // on the new screen.
        Dialog again = latestDialog();
        click(again, R.id.btn_singleplayer_game);
        assertTrue(text(again, R.id.btn_ai_level).endsWith(" " + levels[0]));
        assertTrue(text(again, R.id.btn_world_size).endsWith(" " + sizes[0]));
    }

    @Test
    public void twoPlayersHandOverControlsAndWind() {
        OnlineGameAct act = start();
        Dialog menu = latestDialog();
        click(menu, R.id.btn_two_player_game);
        click(menu, R.id.btn_start);
        assertTrue(act.currentPlayer() instanceof LocalPlayer);
        assertHas(act, 0);
        act.findViewById(R.id.btn_finish_turn_0).performClick();
        idle();
        assertTrue(act.currentPlayer() instanceof LocalPlayer);
        assertHas(act, 1);
        act.findViewById(R.id.btn_finish_turn_1).performClick();
        idle();
        assertHas(act, 0);
    }

    /**
     * isShown needs the view and all its ancestors to be visible, so the inactive side's wind
     * label fails it when its controls container is GONE.
     */
    private static void assertHas(OnlineGameAct act, int side) {
        int[] ctrls = {R.id.player1_ctrls, R.id.player2_ctrls}, wind = {R.id.player1_wind, R.id.player2_wind};
        assertEquals(side, act.battle.getActiveIndex());
        assertEquals(View.VISIBLE, act.findViewById(ctrls[side]).getVisibility());
        assertEquals(View.GONE, act.findViewById(ctrls[1 - side]).getVisibility());
        TextView label = act.findViewById(wind[side]);
        assertTrue(label.isShown());
        assertTrue(label.getText().toString().contains(act.getString(R.string.wind)));
        assertFalse(act.findViewById(wind[1 - side]).isShown());
    }

    @Test
    public void levelLayoutRepeatsForItsSeedAndNeverPicksRandom() {
        GameInfo info = new GameInfo();
        for (long seed = 0; seed < 40; seed++) {
            RandomUtil.seedRandom(seed);
            // Reseeding before each build matters: LevelLayout draws from the shared RandomUtil
            // generator, so without it b would continue a's sequence.
            LevelLayout a = new LevelLayout(800, 480, info);
            RandomUtil.seedRandom(seed);
            LevelLayout b = new LevelLayout(800, 480, info);
            // With a default GameInfo the chosen level type is never Random, for all 40 seeds.
            assertNotEquals(GameInfo.LevelType.Random, a.getLevelType());
            assertEquals(a.getLevelType(), b.getLevelType());
            assertArrayEquals(new int[]{a.getSize(), a.getObstacleCount(), a.getSpread(), a.getCastleWidthA(),
                            a.getCastleWidthB(), a.getTowerAPixels(), a.getTowerBPixels()},
                    new int[]{b.getSize(), b.getObstacleCount(), b.getSpread(), b.getCastleWidthA(),
                            b.getCastleWidthB(), b.getTowerAPixels(), b.getTowerBPixels()});
        }
    }
}
