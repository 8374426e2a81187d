package de.pelrozo.xcannon.menu;

/**
 * Back action of the game setup screens; goes back to the main menu.
 */
final class BackToMainAction implements Runnable {
	final MainMenuDialog dialog;
	
	BackToMainAction(MainMenuDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void run() {
		dialog.setupMainMenu();
	}

}
