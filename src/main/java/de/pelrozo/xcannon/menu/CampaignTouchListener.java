/*
 * Turns a touch on the campaign map into a campaign game. The touched flag's index comes from
 * CampaignMap.findNearestPoint, and if that level is already unlocked the dialog's shared GameInfo
 * is filled with that level's AI, castle, terrain and world settings. The level is then reported
 * to the dialog's selection listener, the settings are saved to the campaign file that
 * MainMenuDialog.setupCampaign loads again, and the dialog is dismissed.
 */
package de.pelrozo.xcannon.menu;

import android.view.MotionEvent;
import android.view.View;

import de.pelrozo.xcannon.game.GameInfo.AILevel;
import de.pelrozo.xcannon.game.GameInfo.CastleSize;
import de.pelrozo.xcannon.game.GameInfo.LevelType;
import de.pelrozo.xcannon.game.GameInfo.Type;
import de.pelrozo.xcannon.game.GameInfo.WorldSize;

/**
 * Touch listener of the campaign map; selects the touched level.
 * 
 */
final class CampaignTouchListener implements CampaignMap.OnTouchListener {
	final MainMenuDialog dialog;
	/**
	 * Highest selectable index. MainMenuDialog passes the selection listener's current level, the
	 * same value CampaignMap.loadMap uses to choose flag colours and place the red arrow.
	 */
	private final int level;
	
	CampaignTouchListener(MainMenuDialog dialog, int level) {
		this.dialog = dialog;
		this.level  = level;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		
		// Only the initial press selects a level; move and up events are still consumed by
		// returning true, so one tap selects at most once.
		if (event.getAction() != MotionEvent.ACTION_DOWN)
			return true;
		
		// Indices follow CampaignMap's scan order, left to right by column, counting from 0.
		final int touchedLevel = ((CampaignMap)v).findNearestPoint(event.getX(), event.getY());
		
		// Levels up to and including the current one can be replayed; e.g. with level 3, touches
		// nearest indices 0 to 3 start a game and 4 or higher are ignored.
		if (touchedLevel <= level) {
			// Cleared here so that only the default branch turns trajectory help on.
			dialog.info.mTrajectoryHelp = false;
			switch (touchedLevel) {
				case 1:
					dialog.info.mAILevel = AILevel.Easy;
					dialog.info.mCastleSize[0] = CastleSize.Normal;
					dialog.info.mCastleSize[1] = CastleSize.Normal;
					dialog.info.mLevelType = LevelType.GrassyLand;
					dialog.info.mWorldSize = WorldSize.Middle;
					break;
				case 2:
					dialog.info.mAILevel = AILevel.Easy;
					dialog.info.mCastleSize[0] = CastleSize.Normal;
					dialog.info.mCastleSize[1] = CastleSize.Normal;
					dialog.info.mLevelType = LevelType.GrassyLand;
					dialog.info.mWorldSize = WorldSize.Middle;
					break;
				case 3:
					dialog.info.mAILevel = AILevel.Normal;
					dialog.info.mCastleSize[0] = CastleSize.Normal;
					dialog.info.mCastleSize[1] = CastleSize.Normal;
					dialog.info.mLevelType = LevelType.SandDesert;
					dialog.info.mWorldSize = WorldSize.Small;
					break;
				case 4:
					dialog.info.mAILevel = AILevel.Normal;
					dialog.info.mCastleSize[0] = CastleSize.Normal;
					dialog.info.mCastleSize[1] = CastleSize.Normal;
					dialog.info.mLevelType = LevelType.SandDesert;
					dialog.info.mWorldSize = WorldSize.Middle;
					break;
				case 5:
					dialog.info.mAILevel = AILevel.Normal;
					dialog.info.mCastleSize[0] = CastleSize.Normal;
					dialog.info.mCastleSize[1] = CastleSize.Normal;
					dialog.info.mLevelType = LevelType.RockyDesert;
					dialog.info.mWorldSize = WorldSize.Big;
					break;
				case 6:
					dialog.info.mAILevel = AILevel.Hard;
					dialog.info.mCastleSize[0] = CastleSize.Normal;
					dialog.info.mCastleSize[1] = CastleSize.Normal;
					dialog.info.mLevelType = LevelType.RockyMountains;
					dialog.info.mWorldSize = WorldSize.Middle;
					break;
				case 7:
					dialog.info.mAILevel = AILevel.Hard;
					dialog.info.mCastleSize[0] = CastleSize.Normal;
					dialog.info.mCastleSize[1] = CastleSize.Big;
					dialog.info.mLevelType = LevelType.RockyMountains;
					dialog.info.mWorldSize = WorldSize.Big;
					break;
				case 8:
					dialog.info.mAILevel = AILevel.Hard;
					dialog.info.mCastleSize[0] = CastleSize.Big;
					dialog.info.mCastleSize[1] = CastleSize.Huge;
					dialog.info.mLevelType = LevelType.RockyMountains;
					dialog.info.mWorldSize = WorldSize.Big;
					break;
				// Index 0, and any index above 8, gets the easiest setup with trajectory help.
				default:
					dialog.info.mAILevel = AILevel.Easy;
					dialog.info.mCastleSize[0] = CastleSize.Normal;
					dialog.info.mCastleSize[1] = CastleSize.Normal;
					dialog.info.mLevelType = LevelType.GrassyLand;
					dialog.info.mWorldSize = WorldSize.Small;
					dialog.info.mTrajectoryHelp = true;
					break;

			}
			
			dialog.selectionListener.onSelected(touchedLevel);
			dialog.info.mType = Type.SinglePlayer;
			// The seed lies between 0 and 9,999,999; e.g. Math.random() returning 0.25 gives
			// 2500000.
			dialog.info.mRandomSeed = (long) (Math.random() * 1E07);
			dialog.info.mShotsPerTurn = 1;
			
			// save current game
			dialog.saveGame("xcanonca.sav");
			dialog.dismiss();
		}
		
		return true;
	}
}
