package de.pelrozo.xcannon.menu;

import android.view.View;

import de.pelrozo.xcannon.game.GameInfo.AILevel;

/**
 * Button listener of the ai level button; steps to the next level, wrapping.
 */
final class AiLevelClickListener implements View.OnClickListener {
	final MainMenuDialog dialog;
	
	AiLevelClickListener(MainMenuDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		final AILevel[] levels = AILevel.values();
		dialog.info.mAILevel = levels[(dialog.info.mAILevel.ordinal() + 1) % levels.length];
		dialog.updateAiLevelButton();
	}

}
