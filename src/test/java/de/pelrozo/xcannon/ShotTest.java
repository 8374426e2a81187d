/*
 * Fires shots by touch in a fresh two-player game and checks wind drift, the crater, the hand-over
 * of the turn, the win dialog and the shot sound. fire() taps the tip of castle 0's first cannon
 * twice through Play.tap, which maps world points to screen points with the camera. The tests then
 * step the battle themselves with update and Play.flyShot, which also idles the main looper. The
 * sound pool is read by reflection from the SoundPlayer's private field.
 */
package de.pelrozo.xcannon;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.View;
import android.widget.TextView;

import de.pelrozo.xcannon.game.*;
import de.pelrozo.xcannon.gameandroid.*;
import de.pelrozo.xcannonfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotTest {
    /**
     * After the second tap the battle is busy with a projectile, which every caller relies on.
     */
    private static void fire(OnlineGameAct act) {
        Point tip = act.battle.getCastle(0).getCannons().get(0).getTip();
        Play.tap(act, tip, 0, 0);
        Play.tap(act, tip, 0, 0);
    }

    @Test
    public void shotFliesWithTheWindCarvesAndHandsTheTurnOver() {
        OnlineGameAct act = Play.twoPlayerGame();
        TerrainRenderer battle = act.battle;
        Castle next = battle.getCastle(1);
        next.buy(Castle.Buyable.Headframe);                  // spend gold, so the income shows
        int gold = next.getGold(), income = next.getIncome();
        // Copied, so the later comparison is not made against the very bitmap object the battle
        // goes on drawing into.
        Bitmap before = battle.getTargetBitmap().copy(Bitmap.Config.ARGB_8888, false);

        fire(act);
        Projectile shot = battle.getProjectile();
        float vx = shot.getVelocityX();
        for (int i = 0; i < 5; i++) battle.update();         // free flight, before any hit test
        // Only signs are compared, with delta 0, so the change in vx must have exactly the wind's
        // sign; with zero wind the change must be zero too.
        assertEquals(Math.signum(battle.getWind()), Math.signum(shot.getVelocityX() - vx), 0);
        Play.flyShot(battle);

        assertNull(battle.getProjectile());
        assertFalse(before.sameAs(battle.getTargetBitmap()));  // the crater is drawn
        assertEquals(1, battle.getActiveIndex());
        // The side taking over collects its income, capped at its maximum gold, e.g. 740 gold with
        // 110 income and a 1440 cap gives 850.
        assertEquals(Math.min(next.getMaxGold(), gold + income), next.getGold());
        assertEquals(View.VISIBLE, act.findViewById(R.id.player2_ctrls).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.player1_ctrls).getVisibility());
    }

    @Test
    public void aHitKingEndsTheGameWithTheWinDialog() {
        OnlineGameAct act = Play.twoPlayerGame();
        TerrainRenderer battle = act.battle;
        fire(act);
        Castle enemy = battle.getCastle(1);                  // the ball meets the enemy king
        // A point 8 tiles inside the king's corner, so handleHit marks the king while the fired
        // ball is still in flight.
        Point king = new Point(enemy.king.tileX + 8, enemy.king.tileY + 8);
        assertTrue(enemy.handleHit(new Projectile(king, 90, 100, true), battle.getEffects()));
        // The flying ball lands, and with a marked king the resting battle shows the win dialog
        // instead of changing the turn.
        Play.flyShot(battle);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WinDialog && dialog.isShowing());
        assertEquals(str(R.string.winner_message, str(R.string.player1)),
                ((TextView) dialog.findViewById(R.id.winner_message)).getText().toString());
        assertEquals(0, battle.getTurnNumber());             // no turn change after the win
        assertEquals(View.GONE, act.findViewById(R.id.player1_ctrls).getVisibility());
    }

    @Test
    public void aShotSoundsOnlyWithTheRingerOn() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The ringer mode is set before the game is built, and the second game is built only after
        // switching to silent.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        OnlineGameAct act = Play.twoPlayerGame();
        fire(act);
        ShadowSoundPool pool = shadowOf(pool(act));
        assertTrue(pool.wasResourcePlayed(R.raw.s1) || pool.wasResourcePlayed(R.raw.s2) || pool.wasResourcePlayed(R.raw.s3));

        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        act = Play.twoPlayerGame();
        fire(act);
        // In silent mode the shot still flies, but no SoundPool exists.
        assertTrue(act.battle.isBusy());
        assertNull(pool(act));
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertFalse(new Settings(act).isSoundEnabled());
    }

    /**
     * getEffects must return a SoundPlayer here; otherwise Field.get throws
     * IllegalArgumentException.
     */
    private static SoundPool pool(GameAct act) throws Exception {
        java.lang.reflect.Field f = SoundPlayer.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        return (SoundPool) f.get(act.battle.getEffects());
    }

    private static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
