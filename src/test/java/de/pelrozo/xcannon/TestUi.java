/*
 * Static shortcuts for UI tests: start OnlineGameAct through Robolectric's setup, fetch the newest
 * dialog, click a view and read a TextView's text.
 */
package de.pelrozo.xcannon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What a player does: start the launcher activity, press buttons, let the main looper run. */
final class TestUi {
    static OnlineGameAct start() {
        return Robolectric.buildActivity(OnlineGameAct.class).setup().get();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper after the click, so any work the click posted has run by the time
     * click returns.
     */
    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
