/*
 * Shows and dismisses the main menu dialog, tracks the campaign level through a selection
 * listener, and unlocks level achievements when player index 0 wins a campaign level. Subclasses
 * supply game start, online play and achievement unlocking, and must set their content view before
 * calling onCreate here.
 */
package de.pelrozo.xcannon;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.example.games.basegameutils.BaseGameActivity;

import de.pelrozo.xcannon.game.GameInfo;
import de.pelrozo.xcannon.menu.MainMenuDialog;
import de.pelrozo.xcannon.menu.SelectionListener;
import de.pelrozo.xcannonfree.R;

public abstract class MenuAct extends BaseGameActivity {
    private SelectionListener menuState;
    protected FrameLayout backgroundLayout;
    GameInfo gameInfo;
    private MainMenuDialog menuDialog = null;

    private void showMenu(MainMenuDialog.MenuScreen screen) {
        // Any open menu is hidden first, so only one menu dialog is kept at a time.
        dismissMenu();
        menuDialog = new MainMenuDialog(this, gameInfo, menuState, screen);
        menuDialog.setOnDismissListener(new MenuDismissListener(this));
        menuDialog.show();
    }

    protected void unlockAchievements(int playerIndex) {
        int level = menuState.getPlayingLevel();
        // A negative level means no campaign level is in play, and only wins by player index 0
        // count.
        if (level < 0 || playerIndex != 0)
            return;
        // The thresholds add up: finishing level 5 unlocks the first two, and level 8 unlocks all
        // three.
        if (level >= 2)
            unlockAchievement("ACHIEVEMENT_ID_PLACEHOLDER_1");
        if (level >= 5)
            unlockAchievement("ACHIEVEMENT_ID_PLACEHOLDER_2");
        if (level >= 8)
            unlockAchievement("ACHIEVEMENT_ID_PLACEHOLDER_3");
        menuState.completeLevel();
    }

    protected abstract void startGame(GameInfo game);

    protected abstract void createOnlineGame(GameInfo info);

    protected abstract void unlockAchievement(String achievementId);

    protected abstract void viewOnlineGames();

    protected final void showMainMenu() {
        // A running campaign level is cleared to -1 and the campaign screen reopens; otherwise the
        // main screen opens.
        if (menuState.getPlayingLevel() >= 0) {
            menuState.setPlayingLevel(-1);
            showMenu(MainMenuDialog.MenuScreen.Campaign);
        } else
            showMenu(MainMenuDialog.MenuScreen.Main);
    }

    protected final void dismissMenu() {
        if (menuDialog != null) {
            menuDialog.hide();
            menuDialog = null;
        }
    }

    /**
     * Tells the user that sign-in is still under way.
     */
    protected void showConnectingHint() {
        Toast.makeText(this, R.string.signing_in, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the content view that the subclass set before this call.
        backgroundLayout = (FrameLayout)this.findViewById(R.id.menu_bg_stuff);
        gameInfo = new GameInfo();
        menuState = new SelectionListener(this);
        AdHelper.resetAdTimer();
        AdHelper.loadAd(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
