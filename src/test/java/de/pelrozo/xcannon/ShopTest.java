/*
 * Drives the shop, the treasury and turn ending of a fresh two-player game by clicking the
 * activity's real buttons and reading the castle model back. Each test gets its game from
 * Play.twoPlayerGame, so both castles exist and the looper has idled before the first click. Each
 * dialog is fetched with ShadowDialog.getLatestDialog right after the click that opens it. Its
 * labels, enabled states and totals are then compared with what the castle holds at that moment.
 */
package de.pelrozo.xcannon;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.TextView;

import de.pelrozo.xcannon.game.Castle;
import de.pelrozo.xcannon.gameandroid.*;
import de.pelrozo.xcannon.player.Loadout;
import de.pelrozo.xcannonfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopTest {
    /**
     * Casts the view with this id to TextView, so it also reads buttons; an id the dialog lacks
     * gives null from findViewById and a NullPointerException here.
     */
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void buyDialogSellsWhatTheCastleCanTake() {
        OnlineGameAct act = Play.twoPlayerGame();
        TerrainRenderer battle = act.battle;
        Castle castle = battle.getCastle(0);
        castle.getBalls().remove(0);                          // one ball slot free
        // Snapshot taken before any purchase, so later checks are differences from it: a ball (50)
        // then a headframe (700) must leave gold - 750.
        int gold = castle.getGold(), balls = castle.getBalls().size();
        act.findViewById(R.id.btn_buy_supplies0).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof BuyDialog && d.isShowing());
        assertEquals(act.getString(R.string.buy_info_text, gold, castle.getIncome()), text(d, R.id.buy_info_text));
        // ids, texts and enabled are parallel arrays, where entry i of each describes one button,
        // so they must stay in the same order.
        int[] ids = {R.id.button_buy_ball, R.id.button_buy_powder, R.id.button_buy_flag, R.id.button_buy_canon, R.id.button_buy_headframe};
        String[] texts = {"Ball (50 gold)", "Powder (65 gold)", "Flag (100 gold)", "Cannon (300 gold)", "Headframe (700 gold)"};
        boolean[] enabled = {true, false, false, false, true};  // powder full, flag up, no cannon lost
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], text(d, ids[i]));
            // texts[i] is the failure message, naming the button whose enabled state differs.
            assertEquals(texts[i], enabled[i], d.findViewById(ids[i]).isEnabled());
        }

        d.findViewById(R.id.button_buy_ball).performClick();
        assertEquals(balls + 1, castle.getBalls().size());
        assertEquals(gold - 50, castle.getGold());
        assertFalse(d.findViewById(R.id.button_buy_ball).isEnabled());
        d.findViewById(R.id.button_buy_headframe).performClick();
        assertEquals(gold - 750, castle.getGold());
        assertTrue(castle.headframe.isPresent());             // the headframe stands in its shaft,
        // The shaft is checked in pixels: scale is colour pixels per height column, e.g. 800
        // pixels over 400 columns gives 2, so a headframe at tileX 100 is sampled in pixel column
        // (100 + 16) * 2 = 232.
        Bitmap shown = battle.getTargetBitmap(), colour = battle.getSourceBitmap();
        float scale = (float) colour.getWidth() / battle.getHeights().length;
        int x = (int) ((castle.headframe.tileX + 16) * scale), y0 = (int) (castle.headframe.tileY * scale);
        // Rows are counted up from the bitmap's bottom edge through height - y, for 40 tiles from
        // the headframe's tileY and never past the bitmap height; along that column the shown
        // picture must equal the colour source.
        for (int y = y0; y < y0 + 40 * scale && y < shown.getHeight(); y++)   // dug into the picture
            assertEquals(colour.getPixel(x, shown.getHeight() - y), shown.getPixel(x, shown.getHeight() - y));
        assertEquals(act.getString(R.string.buy_info_text, gold - 750, castle.getIncome()), text(d, R.id.buy_info_text));
        assertFalse(d.findViewById(R.id.button_buy_headframe).isEnabled());

        // The idle lets the UI work posted by Done run before the player 1 controls are checked.
        d.findViewById(R.id.button_buy_done).performClick();
        Play.idle();
        assertFalse(d.isShowing());
        assertEquals(View.VISIBLE, act.findViewById(R.id.player1_ctrls).getVisibility());
    }

    @Test
    public void treasuryListsTheCurrentSidesAccounts() {
        OnlineGameAct act = Play.twoPlayerGame();
        Castle castle = act.battle.getCastle(0);
        act.findViewById(R.id.btn_show_treasury0).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof TreasuryDialog && d.isShowing());
        assertEquals("Treasury of Player 1", text(d, R.id.treasury_heading));
        Adapter grid = ((GridView) d.findViewById(R.id.treasury_grid)).getAdapter();
        String[] lines = new String[grid.getCount()];
        for (int i = 0; i < lines.length; i++) lines[i] = (String) grid.getItem(i);
        // The grid lists label and value cells in reading order, with two empty cells after the
        // gold line: taxes 150, each cannon 30 upkeep and the flag 10, so two cannons would read
        // "- 60".
        assertArrayEquals(new String[] {"Gold", "" + castle.getGold(), "", "",
                "Taxes", "+ 150", "Headframe", "+ 0",
                "Cannon upkeep", "- " + 30 * castle.getCannons().size(), "Flag upkeep", "- 10",
                "Income per turn", "= " + castle.getIncome()}, lines);
        // The treasury closes through the same button id as the shop, and it is hidden at once,
        // without an idle.
        d.findViewById(R.id.button_buy_done).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void endTurnRecordsItAndTheOtherSidePlays() {
        OnlineGameAct act = Play.twoPlayerGame();
        act.findViewById(R.id.btn_finish_turn_0).performClick();
        Play.idle();
        // The loadout recorded for an ended turn carries cannonIndex 127, the same value
        // WinAndRestoreTest gives its end loadout.
        Loadout lo = act.replay.getLastLoadouts(1).getFirst();
        assertEquals(1, act.replay.getLoadoutCount());
        assertEquals(127, lo.cannonIndex);
        assertEquals(1, act.battle.getActiveIndex());
        assertEquals(View.GONE, act.findViewById(R.id.player1_ctrls).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.player2_ctrls).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.player2_wind).getVisibility());
        act.findViewById(R.id.btn_finish_turn_1).performClick();  // and hands it back
        Play.idle();
        assertEquals(0, act.battle.getActiveIndex());
        assertEquals(2, act.replay.getLoadoutCount());
    }
}
