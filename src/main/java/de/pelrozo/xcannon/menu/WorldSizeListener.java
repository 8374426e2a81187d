package de.pelrozo.xcannon.menu;

import android.view.View;

import de.pelrozo.xcannon.game.GameInfo.WorldSize;

/**
 * Button listener of the world size button; steps to the next size, wrapping.
 */
final class WorldSizeListener implements View.OnClickListener {
	final MainMenuDialog dialog;
	
	WorldSizeListener(MainMenuDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		final WorldSize[] sizes = WorldSize.values();
		dialog.info.mWorldSize = sizes[(dialog.info.mWorldSize.ordinal() + 1) % sizes.length];
		dialog.updateWorldSizeButton();
	}

}
