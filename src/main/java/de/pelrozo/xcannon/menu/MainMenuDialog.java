/*
 * Builds every menu screen inside one dialog by swapping its content view: main menu, campaign
 * map, and the single player, two player and online setup screens. Each setup method writes
 * default names into the shared GameInfo, loads that mode's save file over them, installs a back
 * action, and wires buttons and fields to listener classes that call back into this dialog. The
 * update methods copy GameInfo values into whichever of their widgets the current screen has, and
 * onBackPressed runs the back action of the screen set up last.
 */
package de.pelrozo.xcannon.menu;

import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;

import de.pelrozo.xcannon.game.GameInfo;
import de.pelrozo.xcannon.game.GameInfo.Type;
import de.pelrozo.xcannonfree.R;

/**
 *
 * A main menu dialog.
 */
public final class MainMenuDialog extends GameInfoDialog  {

	/**
	 * Screens: Main, Campaign.
	 *
	 */
	public enum MenuScreen {
		Main,
		Campaign,
	}
	
	/**
	 * Replaced by each setup method: QuitAction for the main screen, BackToMainAction for the
	 * others.
	 */
	Runnable backAction = null;
	
	/**
	 * @param context application context
	 * @param gameInfo information object to be set
	 */
	public MainMenuDialog(Context context, GameInfo gameInfo, SelectionListener selectionListener, MenuScreen menuScreen) {
		super(context, gameInfo, selectionListener);
		
		// Only the starting screen is chosen here; the other screens are reached through button
		// listeners.
		switch (menuScreen) {
			case Main:
			default:
				setupMainMenu();
				break;
			case Campaign:
				setupCampaign();
				break;
		}
	}
	
	private String getString(int id) {
		return (String)getContext().getResources().getText(id);
	}
	
	/**
	 * Change the content view and show the main menu.
	 */
	final void setupMainMenu() {
		// setContentView discards the previous screen's views, so the listeners are attached again
		// each time a screen is set up.
		setContentView(R.layout.main_menu_dialog);
		
		// Wraps the window around the menu; the campaign screen widens it, and the setup screens
		// keep whichever size was set last.
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		backAction = new QuitAction(this);
		
		((Button) findViewById(R.id.btn_campaing_game)).setOnClickListener(new CampaignClickListener(this));
		((Button) findViewById(R.id.btn_singleplayer_game)).setOnClickListener(new OpenSinglePlayerListener(this));
		((Button) findViewById(R.id.btn_two_player_game)).setOnClickListener(new OpenTwoPlayerListener(this));
		((Button) findViewById(R.id.btn_online_game)).setOnClickListener(new OpenOnlineListener(this));
		((Button) findViewById(R.id.btn_online_lobby)).setOnClickListener(new LobbyClickListener(this));
		((Button) findViewById(R.id.btn_quit)).setOnClickListener(new QuitAction(this));
	}
	
	/**
	 * Change the content view and prepare the dialog for a single player game.
	 */
	final void setupSinglePlayer() {

		setContentView(R.layout.single_player_dialog);

		// Defaults are written before loadGame, so settings saved by an earlier single player
		// start override them; these values only apply when no save can be read.
		info.mType = Type.SinglePlayer;
		info.mPlayer1Name = getString(R.string.player1);
		info.mPlayer2Name = getString(R.string.ai);
		
		loadGame("xcanonsp.sav");
		
		backAction = new BackToMainAction(this);
		
		EditText v1 = (EditText) findViewById(R.id.edit_player1_name);

		// Each field is filled before its watcher is attached, so the watcher does not react to
		// this programmatic setText.
		updatePlayer1Name();
		v1.addTextChangedListener(new Player1NameWatcher(this));
		
		EditText v2 = (EditText) findViewById(R.id.edit_player2_name);

		updatePlayer2Name();
		v2.addTextChangedListener(new Player2NameWatcher(this));
		
		Button levelBtn = (Button) findViewById(R.id.btn_ai_level);

		updateAiLevelButton();
		levelBtn.setOnClickListener(new AiLevelClickListener(this));
		
		Button worldSizeBtn = (Button) findViewById(R.id.btn_world_size);

		updateWorldSizeButton();
		worldSizeBtn.setOnClickListener(new WorldSizeListener(this));
		
		
		Button startButton = (Button) findViewById(R.id.btn_start);
		startButton.setOnClickListener(new StartSinglePlayerListener(this));
	}
	
	final void setupCampaign() {
		setContentView(R.layout.campaign_dialog);

		// The campaign screen takes the full window width, while the height still wraps the
		// content.
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		// mType is not set here; CampaignTouchListener sets it when a level is picked.
		info.mPlayer1Name = getString(R.string.player1);
		info.mPlayer2Name = getString(R.string.evilenemy);
		
		loadGame("xcanonca.sav");
		
		backAction = new BackToMainAction(this);
		
		EditText v = (EditText) findViewById(R.id.edit_player1_name);

		updatePlayer1Name();
		v.addTextChangedListener(new Player1NameWatcher(this));
		
		// The same value bounds which levels the touch listener accepts and decides the flag
		// colours and the arrow that loadMap draws.
		final int currentLevel = selectionListener.getCurrentLevel();
		
		final CampaignMap map = (CampaignMap)findViewById(R.id.campaign_image);
		map.setOnTouchListener(new CampaignTouchListener(this, currentLevel));
		// loadMap also records the level points that the touch listener's findNearestPoint
		// searches.
		map.loadMap(currentLevel);
		
	}
	
	/**
	 * Change the content view and prepare the dialog for a two player game.
	 */
	final void setupTwoPlayer() {

		setContentView(R.layout.two_player_dialog);

		info.mType = Type.TwoPlayer;
		info.mPlayer1Name = getString(R.string.player1);
		info.mPlayer2Name = getString(R.string.player2);
		
		loadGame("xcanontp.sav");
		
		backAction = new BackToMainAction(this);
		
		EditText v1 = (EditText) findViewById(R.id.edit_player1_name);

		updatePlayer1Name();
		v1.addTextChangedListener(new Player1NameWatcher(this));
		
		EditText v2 = (EditText) findViewById(R.id.edit_player2_name);

		updatePlayer2Name();
		v2.addTextChangedListener(new Player2NameWatcher(this));
		
		
		Button worldSizeBtn = (Button) findViewById(R.id.btn_world_size);

		updateWorldSizeButton();
		worldSizeBtn.setOnClickListener(new WorldSizeListener(this));
		
		
		Button startButton = (Button) findViewById(R.id.btn_start);
		startButton.setOnClickListener(new StartTwoPlayerListener(this));
	}
	
	/**
	 * Change the text of the world size button.
	 */
	final void updateWorldSizeButton() {
		// Returns early on screens without this button, such as the main menu and the campaign
		// screen.
		final Button button = (Button) findViewById(R.id.btn_world_size);

		if (button == null)
			return;
		String text = getString(R.string.world_size);
		String value = info.mWorldSize.name();
		String[] values = getContext().getResources().getStringArray(R.array.worldsize);
		// The label comes from the worldsize string array at the enum's ordinal, falling back to
		// the enum name when the array is too short; e.g. ordinal 2 with a two-entry array gives 1
		// >= 2, which is false, so name() is shown.
		if (values != null && values.length - 1 >= info.mWorldSize.ordinal())
			value = values[info.mWorldSize.ordinal()];
		
		button.setText(text + " " + value);
	}
	
	/**
	 * Change the content view and prepare the dialog for an online game.
	 */
	final void setupOnline() {

		setContentView(R.layout.online_dialog);

		info.mType = Type.Online;
		info.mPlayer1Name = getString(R.string.player1);
		info.mPlayer2Name = getString(R.string.player2);
		// Two shots per turn is the online default, used only when no saved online settings are
		// loaded over it.
		info.mShotsPerTurn = 2;
		
		loadGame("xcanononl.sav");
		
		backAction = new BackToMainAction(this);
		
		Button worldSizeBtn = (Button) findViewById(R.id.btn_world_size);

		updateWorldSizeButton();
		worldSizeBtn.setOnClickListener(new WorldSizeListener(this));
		
		Button shotsPerTurnBtn = (Button) findViewById(R.id.btn_shots_per_turn);

		updateShotsPerTurnButton();
		shotsPerTurnBtn.setOnClickListener(new ShotsPerTurnListener(this));
		
		Button startButton = (Button) findViewById(R.id.btn_start);
		startButton.setOnClickListener(new StartOnlineListener(this));
	}
	
	/**
	 * Change the text of the ai level button.
	 */
	final void updateAiLevelButton() {
		final Button button = (Button) findViewById(R.id.btn_ai_level);
		
		if (button == null)
			return;
		
		String text = getString(R.string.ai_level);
		String value = info.mAILevel.name();
		String[] values = getContext().getResources().getStringArray(R.array.ailevel);
		// Same lookup as the world size label, using the ailevel array indexed by the AILevel
		// ordinal.
		if (values != null && values.length - 1 >= info.mAILevel.ordinal())
			value = values[info.mAILevel.ordinal()];
		button.setText(text + " " + value);
	}
	
	/**
	 * Change the text of the shots button.
	 */
	final void updateShotsPerTurnButton() {
		final Button button = (Button) findViewById(R.id.btn_shots_per_turn);
		
		if (button == null)
			return;
		
		String text = getString(R.string.shots_per_turn);
		String value = Integer.toString(info.mShotsPerTurn);
		button.setText(text + " " + value);
	}
	
	/**
	 * Update the text of the first player's name edit field.
	 */
	final void updatePlayer1Name() {
		final EditText v = (EditText) findViewById(R.id.edit_player1_name);
		if (v == null)
			return;
		v.setText(info.mPlayer1Name);
	}

	/**
	 * Update the text of the second player's name edit field.
	 */
	final void updatePlayer2Name() {
		final EditText v = (EditText) findViewById(R.id.edit_player2_name);
		if (v == null)
			return;
		v.setText(info.mPlayer2Name);
	}
	
	/**
	 * Backbutton pressed.
	 */
	@Override
	public final void onBackPressed() {
		// Dialog's default cancel is not called, so back only does what the current screen's
		// action does; with no action set, it does nothing.
		if (backAction != null)
			backAction.run();
	}
}
