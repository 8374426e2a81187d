/*
 * Launches OnlineGameAct through Robolectric's full lifecycle, takes the latest dialog as the main
 * menu, and prints the text of each visible Button in its view tree. It then renders the
 * activity's decor view and the menu dialog's decor view into one bitmap and saves it as PNG. The
 * dialog has its own window, so it is drawn separately after the screen, with the canvas
 * translated to centre it.
 */
package de.pelrozo.xcannon;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start: launches OnlineGameAct as Android launches it, prints the main menu's buttons and
 * writes what the screen shows to target/screen.png. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        OnlineGameAct act = Robolectric.buildActivity(OnlineGameAct.class).setup().get();
        Dialog menu = ShadowDialog.getLatestDialog();
        printButtons(menu.getWindow().getDecorView());
        View screen = act.getWindow().getDecorView();
        View dialog = menu.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // Half the size difference centres the dialog: a 480 by 800 screen and a 400 by 300 dialog
        // give an offset of (40, 250).
        canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
        dialog.draw(canvas);
        // The path is relative to the working directory, so the target directory must already
        // exist or FileOutputStream throws; PNG is lossless and ignores the quality of 100.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/screen.png");
    }

    /**
     * Walks the tree depth first and checks only each button's own visibility, so a visible button
     * inside a hidden parent is still printed.
     */
    private static void printButtons(View view) {
        if (view instanceof Button && view.getVisibility() == View.VISIBLE)
            System.out.println("button: " + ((Button) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printButtons(((ViewGroup) view).getChildAt(i));
    }
}
