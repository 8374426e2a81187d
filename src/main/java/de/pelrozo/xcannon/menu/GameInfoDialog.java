/*
 * Base dialog for the menu screens: it holds the GameInfo object shared with the caller and the
 * selection listener, styles the window, and reads or writes that GameInfo as a serialized file in
 * the app cache directory. Subclasses build their screens on top of it, calling loadGame before
 * showing saved values and saveGame before dismissing.
 */
package de.pelrozo.xcannon.menu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import de.pelrozo.xcannon.game.GameInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * This is the super class of the menu dialogs.
 */
public class GameInfoDialog extends Dialog  {
	
	/**
	 * The current game information.
	 */
	protected final GameInfo info;
	/**
	 * The selection listener.
	 */
	protected final SelectionListener selectionListener;
	
	/**
	 * @param context application context
	 * @param gameInfo information object to be set
	 * @param selectionListener a selection listener
	 */
	public GameInfoDialog(Context context, GameInfo gameInfo, SelectionListener selectionListener) {
		super(context);

		info = gameInfo;
		this.selectionListener = selectionListener;
		
		// A touch outside the window does not close the menu.
		setCanceledOnTouchOutside(false);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// White gradient, nearly opaque at the top and mostly transparent lower down; with dimming
		// cleared, the scene under the dialog stays visible.
		GradientDrawable background = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xEDFFFFFF, 0xAFFFFFFF, 0x77FFFFFF, 0x44FFFFFF, 0x66FFFFFF });
		this.getWindow().setBackgroundDrawable(background);
		this.getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
	}
	
	/**
	 * Load game information.
	 * @param filename filename
	 */
	protected final void loadGame(String filename) {
		final File file = new File(this.getContext().getCacheDir(), filename);
		// The loop body runs exactly once. Try-with-resources closes both streams, and a missing
		// or unreadable file, or one holding another type, only logs a warning and leaves info
		// unchanged.
		while (true) {
			try (final FileInputStream   fis = new FileInputStream(file);
				 final ObjectInputStream ois = new ObjectInputStream(fis)) {
				Object object = ois.readObject();
				// The loaded values go to info.set on the existing object, since info is final and
				// shared with the caller.
				if (object instanceof GameInfo)
					this.info.set((GameInfo)object);
			}
			catch (final Exception ex) {
				Log.w("xcannon", "loading game info failed");
			}
			break;
		}
	}
	
	/**
	 * Save game information.
	 * @param filename filename
	 */
	protected final void saveGame(String filename) {
		final File file = new File(this.getContext().getCacheDir(), filename);
		while (true) {
			// Overwrites any earlier file of that name; a failure only logs, so the game still
			// starts with the settings held in memory.
			try (final FileOutputStream   fos = new FileOutputStream(file);
				 final ObjectOutputStream oos = new ObjectOutputStream(fos)) {
				oos.writeObject(this.info);
			}
			catch (final Exception ex) {
				Log.w("xcannon", "saving game info failed");
			}
			break;
		}
	}
}
