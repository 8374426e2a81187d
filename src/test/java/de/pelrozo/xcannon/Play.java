package de.pelrozo.xcannon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;

import de.pelrozo.xcannon.game.Battle;
import de.pelrozo.xcannon.game.Point;
import de.pelrozo.xcannon.gameandroid.Camera;
import de.pelrozo.xcannonfree.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Plays as a player: starts a two-player game from the menu, touches the game view, flies shots. */
final class Play {
    static OnlineGameAct twoPlayerGame() {
        OnlineGameAct act = Robolectric.buildActivity(OnlineGameAct.class).setup().get();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.btn_two_player_game).performClick();
        menu.findViewById(R.id.btn_start).performClick();
        idle();
        return act;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Touches the game view at the screen point the camera turns into world point p, moved by
     * (dx, dy) aim-ring units (100 units are 180 px at mdpi; dy points up, dx away from the castle).
     */
    static void touch(GameAct act, int action, Point p, float dx, float dy) {
        Camera cam = act.gameView.getCamera();
        Point a = cam.toWorld(new Point(0, 0)), b = cam.toWorld(new Point(100, 100));
        if (act.battle.getActiveIndex() == 1) dx = -dx;
        float x = (p.tileX - a.tileX) * 100f / (b.tileX - a.tileX) + dx * 1.8f;
        float y = (p.tileY - a.tileY) * 100f / (b.tileY - a.tileY) - dy * 1.8f;
        act.gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void tap(GameAct act, Point p, float dx, float dy) {
        touch(act, MotionEvent.ACTION_DOWN, p, dx, dy);
        touch(act, MotionEvent.ACTION_UP, p, dx, dy);
    }

    /** Runs the frames GameThread runs until the battle rests again, then the posted UI work. */
    static void flyShot(Battle battle) {
        for (int i = 0; i < 2000 && battle.isBusy(); i++) battle.update();
        idle();
    }
}
