/*
 * Runs a turn-based two-player game on a surface view, built on top of the menu activity it
 * extends. A game starts either from a GameInfo through startGame or from a saved replay log in
 * onCreate. Both paths go through setupGame, which seeds randomness, builds the level and
 * renderer, and fills the two player slots according to the game type. Touches are turned into
 * world points and passed to the aim overlay or the active player, and updateHud refreshes
 * controls, wind and names after each change. The surface callbacks own the render thread: it is
 * recreated in surfaceCreated, given the current renderer, and stopped in surfaceDestroyed.
 */
package de.pelrozo.xcannon;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import de.pelrozo.xcannon.game.GameInfo;
import de.pelrozo.xcannon.game.LevelLayout;
import de.pelrozo.xcannon.game.Point;
import de.pelrozo.xcannon.game.RandomUtil;
import de.pelrozo.xcannon.gameandroid.AimOverlay;
import de.pelrozo.xcannon.gameandroid.GameThread;
import de.pelrozo.xcannon.gameandroid.GameView;
import de.pelrozo.xcannon.gameandroid.TerrainRenderer;
import de.pelrozo.xcannon.gameandroid.WinDialog;
import de.pelrozo.xcannon.player.AIPlayer;
import de.pelrozo.xcannon.player.LocalPlayer;
import de.pelrozo.xcannon.player.Player;
import de.pelrozo.xcannon.player.RemotePlayer;
import de.pelrozo.xcannon.player.SaveCodec;
import de.pelrozo.xcannonfree.R;

public abstract class GameAct extends MenuAct implements SurfaceHolder.Callback {
    protected TerrainRenderer battle;
    GameView gameView;
    private GameThread gameLoop;
    /**
     * Receives renderer events; created with this activity and passed to every TerrainRenderer
     * that setupGame builds.
     */
    private GameEventListener listener = new GameEventListener(this);
    private RelativeLayout[] playerControls = new RelativeLayout[2];
    private RelativeLayout[] playerInfos = new RelativeLayout[2];
    private ProgressBar[] spinners = new ProgressBar[2];
    private TextView[] windLabels = new TextView[2];
    /**
     * Built in onCreate; several methods call it without a null check, so they must not run before
     * onCreate.
     */
    AimOverlay aimController = null;
    private Player[] players = new Player[2];
    /**
     * Set while a game runs. setupGame passes it to the local and AI player constructors, so it
     * must be assigned before setupGame. onSaveInstanceState writes it out under "replaylog".
     */
    protected SaveCodec replay = null;
    private TextView[] nameLabels = new TextView[2];
    protected AdView adView = null;
    protected SignInAction signInAction = SignInAction.None;
    /**
     * Limits the select-cannon toast to one showing per activity instance.
     */
    private boolean showHint = true;

    // Touch handling for the game view; returns whether the event was consumed.
    static boolean handleTouch(GameAct act, MotionEvent event) {
        // Stays true when there is no game, the renderer is busy or a non-local player is on turn,
        // so those touches are swallowed; only an unrecognised action during a local turn returns
        // false.
        boolean handled = true;
        if (act.battle != null && !act.battle.isBusy() && act.currentPlayer().isLocal()) {
            Point screenPoint = new Point((int) event.getX(), (int) event.getY());
            Point worldPoint = act.gameView.getCamera().toWorld(screenPoint);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A press the overlay does not claim starts a fresh aim: the player aims at the
                // point, and only if that yields a target are the overlay, trajectory and frame
                // refreshed.
                if (!act.aimController.onPress(worldPoint)) {
                    act.aimController.reset();
                    Player player = act.currentPlayer();
                    player.aimAt(worldPoint);
                    if (player.hasTarget()) {
                        act.aimController.setTarget(player, act.gameView.getCamera().getScale());
                        act.gameView.setTrajectory(player.getTrajectoryPoints());
                        act.battle.redraw();
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                act.aimController.onRelease(worldPoint);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                act.aimController.onDrag(worldPoint);
            } else {
                handled = false;
            }
        }
        return handled;
    }

    @Override
    protected void unlockAchievements(int playerIndex) {
        // The base class unlocks campaign achievements and advances the level only when player
        // index 0 wins a campaign level.
        super.unlockAchievements(playerIndex);
        updateHud(false);
        aimController.reset();
        battle.redraw();
        Player player = players[playerIndex];
        // A local winner with a fire count of zero or one gets the extra achievement, for example
        // after a win on the first shot.
        if (player.isLocal() && player.getFireCount() <= 1) {
            unlockAchievement("ACHIEVEMENT_ID_PLACEHOLDER_4");
        }
        showWinDialog(player);
    }

    protected void selectPlayer(int oldPlayer, int newPlayer) {
        Player player = players[newPlayer];
        // Skipped when there is no game or no player, but the HUD is still refreshed below.
        if (battle != null && player != null) {
            player.activate();
            aimController.reset();
            // The overlay is re-armed only for a local player who already has a target; otherwise
            // it stays reset.
            if (player.isLocal() && player.hasTarget()) {
                aimController.setTarget(player, gameView.getCamera().getScale());
            }
            gameView.points = player.getAimPoints();
            gameView.setTrajectory(player.getTrajectoryPoints());
            battle.redraw();
        }
        updateHud(true);
    }

    @Override
    protected final void startGame(GameInfo game) {
        // Created before setupGame because the player constructors receive this codec.
        replay = new SaveCodec(game);
        // The local side is slot 0 here; only the online branch of setupGame uses the number.
        setupGame(game,0);
        battle.redraw();
        currentPlayer().activate();
        updateHud(true);
    }

    protected final void setupGame(GameInfo game, int localPlayerNumber) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Seeded before the level is built, so the layout made from this GameInfo follows its
        // stored seed; onCreate relies on this when it rebuilds a match from the saved info.
        RandomUtil.seedRandom(game.mRandomSeed);
        LevelLayout level = new LevelLayout(metrics.widthPixels,metrics.heightPixels,game);
        battle = new TerrainRenderer(level, gameView, game.mShotsPerTurn, listener);
        switch (game.mType) {
            case TwoPlayer:
                players[0] = new LocalPlayer(battle,replay,0,game.mPlayer1Name);
                players[1] = new LocalPlayer(battle,replay,1,game.mPlayer2Name);
                break;
            case Online:
                // Slot of the opponent: local 0 gives 1, and local 1 gives 0.
                int otherPlayer = (localPlayerNumber+1) % 2;
                String localPlayerName = localPlayerNumber == 0 ? game.mPlayer1Name :
                        game.mPlayer2Name;
                String otherPlayerName = otherPlayer == 0 ? game.mPlayer1Name :
                        game.mPlayer2Name;
                players[localPlayerNumber] = new LocalPlayer(battle,replay,localPlayerNumber,
                        localPlayerName);
                players[otherPlayer] = new RemotePlayer(battle,otherPlayer,otherPlayerName);
                break;
            // Every other game type gets a local player in slot 0 and an AI player in slot 1.
            default:
                players[0] = new LocalPlayer(battle,replay,0,game.mPlayer1Name);
                players[1] = new AIPlayer(battle,replay,game.mPlayer2Name,game.mAILevel);
                break;
        }
        if (game.mTrajectoryHelp) {
            ((LocalPlayer)players[localPlayerNumber]).enableTrajectory();
        }
        // The loop is null until the surface exists; in that case surfaceCreated hands it the
        // renderer later.
        if (gameLoop != null) {
            gameLoop.setGame(battle);
        }
    }

    protected void showWinDialog(Player player) {
        // Hides the control and info panes before the dialog appears.
        updateHud(false);
        WinDialog dialog = new WinDialog(this,player,null);
        dialog.setOnDismissListener(new WinDismissListener(this,dialog));
        dialog.show();
    }

    protected final void updateHud(boolean gameInProgress) {
        Player currentlyActivePlayer = currentPlayer();
        // With no active player, the else branch hides the panes and shows the menu background
        // instead.
        if (currentlyActivePlayer != null) {
            backgroundLayout.setVisibility(View.GONE);
            gameView.setVisibility(View.VISIBLE);
            if (gameInProgress) {
                // Only the active side's control pane is shown, and only when that side is local
                // and the game is not over; with gameInProgress false, both are hidden.
                playerControls[0].setVisibility(currentlyActivePlayer.getPlayerIndex() == 0 &&
                        currentlyActivePlayer.isLocal() && !battle.isGameOver() ? View.VISIBLE : View.GONE);
                playerControls[1].setVisibility(1 == currentlyActivePlayer.getPlayerIndex() &&
                        currentlyActivePlayer.isLocal() && !battle.isGameOver() ? View.VISIBLE : View.GONE);
            } else {
                playerControls[0].setVisibility(View.GONE);
                playerControls[1].setVisibility(View.GONE);
            }
            playerInfos[0].setVisibility(currentlyActivePlayer.getPlayerIndex() == 0 &&
                    gameInProgress && !battle.isGameOver() ? View.VISIBLE : View.GONE);
            playerInfos[1].setVisibility(1 == currentlyActivePlayer.getPlayerIndex() &&
                    gameInProgress && !battle.isGameOver() ? View.VISIBLE : View.GONE);
            // A spinner shows on the active side while a non-local player, AI or remote, is on
            // turn.
            spinners[0].setVisibility(currentlyActivePlayer.getPlayerIndex() == 0 &&
                    !currentlyActivePlayer.isLocal() ? View.VISIBLE : View.GONE);
            spinners[1].setVisibility(1 == currentlyActivePlayer.getPlayerIndex() &&
                    !currentlyActivePlayer.isLocal() ? View.VISIBLE : View.GONE);
            if (currentlyActivePlayer.isLocal()) {
                CharSequence wind = getResources().getText(R.string.wind);
                int current = battle.getWind();
                // Integer division truncates toward zero. A wind of -65 gives -3, so n is 3 and
                // the label gets three left arrows before the word. A wind of 15 gives n 0, so a
                // weak nonzero wind shows the word with no arrows.
                int n = Math.abs(current/20);
                String text;
                // While isFlagUp() is false, the direction is hidden behind question marks.
                if (!currentlyActivePlayer.isFlagUp())
                    text = "? "+wind+" ?";
                else
                    if (current < 0) {
                        CharSequence arr = getResources().getText(R.string.wind_arrow_left);
                        String arrows = "";
                        for (int i = 0; i < n; i++)
                            arrows += arr;
                        text = arrows + " " + wind;
                    }
                    else if (current > 0) {
                        CharSequence arr = getResources().getText(R.string.wind_arrow_right);
                        String arrows = "";
                        for (int i = 0; i < n; i++)
                            arrows += arr;
                        text = wind + " " + arrows;
                    } else {
                        text = wind.toString();
                    }
                // Only the active side's wind label is updated; the other side keeps its earlier
                // text and visibility.
                windLabels[currentlyActivePlayer.getPlayerIndex()].setText(text);
                windLabels[currentlyActivePlayer.getPlayerIndex()].setVisibility(View.VISIBLE);
            } else {
                windLabels[currentlyActivePlayer.getPlayerIndex()].setVisibility(View.GONE);
            }
            for (int i = 0; i < 2; i++) {
                nameLabels[i].setText(players[i].getName());
                int castleColor = players[i].getCastleColor();
                // The castle colour keeps its RGB values but gets alpha 187 out of 255, so the
                // name backgrounds are partly transparent.
                int alpha = 187;
                castleColor = Color.argb(alpha,Color.red(castleColor),Color.green(castleColor),Color.blue(castleColor));
                nameLabels[i].setBackgroundColor(castleColor);
            }
            // Shown on a turn number of at most 1 to a local player without a target, in the
            // bottom corner on that player's side.
            if (currentlyActivePlayer.isLocal() && !currentlyActivePlayer.hasTarget() &&
                    battle.getTurnNumber() <= 1 && showHint) {
                Toast hint = Toast.makeText(this,R.string.select_cannon,Toast.LENGTH_LONG);
                hint.setGravity(currentlyActivePlayer.isMirrored() ?
                        Gravity.RIGHT | Gravity.BOTTOM : Gravity.LEFT | Gravity.BOTTOM,20,20);
                hint.show();
                showHint = false;
            }
        } else {
            // No game: both pane pairs are hidden, the menu background is shown and the aim
            // overlay is cleared.
            playerControls[0].setVisibility(View.GONE);
            playerControls[1].setVisibility(View.GONE);
            playerInfos[0].setVisibility(View.GONE);
            playerInfos[1].setVisibility(View.GONE);
            backgroundLayout.setVisibility(View.VISIBLE);
            gameView.setVisibility(View.GONE);
            aimController.reset();
        }
    }

    protected final Player currentPlayer() {
        // Returns null when no renderer exists, and updateHud uses this as its no-game signal.
        return battle != null ? players[battle.getActiveIndex()] : null;
    }

    protected final void pauseLoop() {
        if (gameLoop != null)
            gameLoop.pause();
    }

    protected void resetGame() {
        // Hides the in-game panes and clears the aim, then resumes a paused loop.
        updateHud(false);
        aimController.reset();
        if (gameLoop != null)
            gameLoop.unpause();
    }

    protected void clearGame() {
        // With battle null, currentPlayer returns null, so the next updateHud shows the menu and
        // the touch handler ignores input.
        battle = null;
        players[0] = players[1] = null;
        gameView.setTrajectory(null);
        replay = null;
    }

    protected final void exitToMenu() {
        clearGame();
        // The leave step runs through the ad helper after the game state has already been cleared.
        AdHelper.showAdThen(new LeaveGameRunnable(this));
    }

    @Override
    public void onBackPressed() {
        exitToMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        d().a();
        // The layout is set before super.onCreate because MenuAct.onCreate looks up the menu
        // background view, and that lookup needs the content view in place.
        this.setContentView(R.layout.game);
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        gameView = (GameView)this.findViewById(R.id.simulation_view);
        gameView.setOnTouchListener(new GameTouchListener(this));
        // The window and the surface holder are both set to RGBX_8888.
        getWindow().setFormat(PixelFormat.RGBX_8888);
        SurfaceHolder holder = gameView.getHolder();
        holder.setFormat(PixelFormat.RGBX_8888);
        holder.addCallback(this);
        playerControls[0] = (RelativeLayout)this.findViewById(R.id.player1_ctrls);
        playerControls[1] = (RelativeLayout)this.findViewById(R.id.player2_ctrls);
        // Each pair of buttons, one per side, shares a single listener.
        ShowResultClickListener resultButtonListener = new ShowResultClickListener(this);
        this.findViewById(R.id.btn_buy_supplies0).setOnClickListener(resultButtonListener);
        this.findViewById(R.id.btn_buy_supplies1).setOnClickListener(resultButtonListener);
        ShowHistoryClickListener historyButtonListener = new ShowHistoryClickListener(this);
        this.findViewById(R.id.btn_show_treasury0).setOnClickListener(historyButtonListener);
        this.findViewById(R.id.btn_show_treasury1).setOnClickListener(historyButtonListener);
        ResetClickListener resetButtonListener = new ResetClickListener(this);
        this.findViewById(R.id.btn_finish_turn_0).setOnClickListener(resetButtonListener);
        this.findViewById(R.id.btn_finish_turn_1).setOnClickListener(resetButtonListener);
        playerInfos[0] = (RelativeLayout)this.findViewById(R.id.player1_info);
        playerInfos[1] = (RelativeLayout)this.findViewById(R.id.player2_info);
        nameLabels[0] = (TextView)this.findViewById(R.id.player1_name);
        nameLabels[1] = (TextView)this.findViewById(R.id.player2_name);
        spinners[0] = (ProgressBar)this.findViewById(R.id.player1_spinner);
        spinners[1] = (ProgressBar)this.findViewById(R.id.player2_spinner);
        windLabels[0] = (TextView)this.findViewById(R.id.player1_wind);
        windLabels[1] = (TextView)this.findViewById(R.id.player2_wind);
        aimController = new AimOverlay(this,this.getResources().getDisplayMetrics());
        gameView.setAimOverlay(aimController);
        // Restores by rebuilding the level from the saved info, then applying loadouts until the
        // turn count catches up, or until a king is hit: the winning shot does not advance the turn
        // number.
        if (savedInstanceState != null && savedInstanceState.containsKey("replaylog")) {
            replay = new SaveCodec(savedInstanceState.getByteArray("replaylog"));
            // A restored game always puts the local side in slot 0.
            setupGame(replay.getInfo(),0);
            while (battle.getTurnNumber() < replay.getLoadoutCount() && !battle.isGameOver()) {
                replay.applyTo(battle);
            }
            // Activates whoever is on turn after the replay has been applied.
            currentPlayer().activate();
        } else
            showMainMenu();
        updateHud(true);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a running game is saved; after clearGame nothing is written, so a rebuild shows the
        // menu.
        if (replay != null)
            outState.putByteArray("replaylog",replay.toBytes());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i("xcannon","surfaceChanged");
        // Skipped while the renderer is busy.
        if (battle != null && !battle.isBusy())
            battle.redraw();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i("xcann","surfaceCreated");
        // A loop left over from an earlier surface is stopped before a new one is made, so two
        // loops do not drive the same view.
        if (gameLoop != null)
            gameLoop.stopThread();
        gameLoop = new GameThread();
        // Receives the renderer even when it is null; setupGame hands over a later one.
        gameLoop.setGame(battle);
        gameLoop.startThread();
        if (battle != null) {
            // A busy renderer has its loop resumed, while an idle one only redraws the current
            // frame.
            if (battle.isBusy())
                gameLoop.unpause();
            else
                battle.redraw();
            // Both players are notified whatever the turn, so each can react to the new surface.
            players[0].onGameUpdate();
            players[1].onGameUpdate();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("xconstr","surfaceDestroyed");
        // Players are deactivated only if slots are filled; clearGame nulls both.
        if (battle != null && players[0] != null) {
            players[0].deactivate();
            players[1].deactivate();
        }
        if (gameLoop != null) {
            // Nulled so that pauseLoop, resetGame and setupGame skip the loop until surfaceCreated
            // makes a new one.
            gameLoop.stopThread();
            gameLoop = null;
        }
    }

}
