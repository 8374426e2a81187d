/*
 * Checks menu navigation. The main menu dialog must show all six buttons over the background with
 * the game view hidden. Back on a sub-screen returns to the main menu inside the same dialog, back
 * during a battle ends it and opens a new menu dialog, and quit finishes the activity. A last test
 * checks that an unreadable save keeps the defaults and that the shots-per-turn button cycles.
 */
package de.pelrozo.xcannon;

import static de.pelrozo.xcannon.TestUi.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import de.pelrozo.xcannonfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuFlowTest {
    private static final int[] MAIN_BUTTONS = {R.id.btn_campaing_game, R.id.btn_singleplayer_game,
            R.id.btn_two_player_game, R.id.btn_online_game, R.id.btn_online_lobby, R.id.btn_quit};

    private static void assertMainMenu(OnlineGameAct act, Dialog menu) {
        assertTrue(menu.isShowing());
        for (int id : MAIN_BUTTONS) {
            // findViewById returns null for an id the dialog lacks, and null fails instanceof, so
            // a missing button fails the check too.
            View button = menu.findViewById(id);
            assertTrue(button instanceof Button && button.getVisibility() == View.VISIBLE);
        }
        assertEquals(View.VISIBLE, act.findViewById(R.id.menu_bg_stuff).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.simulation_view).getVisibility());
    }

    @Test
    public void startShowsTheMainMenuOverTheBackground() {
        OnlineGameAct act = start();
        assertMainMenu(act, latestDialog());
        assertNull(act.battle);
    }

    @Test
    public void backLeadsToTheMenuAndQuitCloses() {
        OnlineGameAct act = start();
        Dialog menu = latestDialog();
        click(menu, R.id.btn_two_player_game);
        // Back on the two-player screen swaps the dialog's content back: btn_start vanishes and
        // the same dialog shows the main buttons.
        menu.onBackPressed();
        assertNull(menu.findViewById(R.id.btn_start));
        assertMainMenu(act, menu);

        click(menu, R.id.btn_two_player_game);
        click(menu, R.id.btn_start);
        assertNotNull(act.battle);
        // Back during a battle ends it once the looper runs, and a different dialog instance holds
        // the new main menu.
        act.onBackPressed();
        idle();
        assertNull(act.battle);
        Dialog again = latestDialog();
        assertNotSame(menu, again);
        assertMainMenu(act, again);

        assertFalse(act.isFinishing());
        click(again, R.id.btn_quit);
        assertTrue(act.isFinishing());
    }

    @Test
    public void shotsPerTurnStepAndABrokenSaveKeepsTheDefaults() throws Exception {
        OnlineGameAct act = start();
        // A three-byte file replaces the single-player save in the cache directory; the screen
        // must still show the default level, index 1.
        try (FileOutputStream out = new FileOutputStream(new File(act.getCacheDir(), "xcanonsp.sav"))) {
            out.write(new byte[]{1, 2, 3});
        }
        Dialog menu = latestDialog();
        click(menu, R.id.btn_singleplayer_game);
        assertTrue(text(menu, R.id.btn_ai_level).endsWith(" " + act.getResources().getStringArray(R.array.ailevel)[1]));
        menu.onBackPressed();

        click(menu, R.id.btn_online_game);
        // The label starts at 2, and each click steps it 2, 3, 1, 2; the check runs before each
        // click.
        for (int shots : new int[]{2, 3, 1, 2}) {
            assertEquals(act.getString(R.string.shots_per_turn) + " " + shots, text(menu, R.id.btn_shots_per_turn));
            click(menu, R.id.btn_shots_per_turn);
        }
    }
}
