/*
 * Turns HUD updates off on the activity, then shows the main menu.
 */
package de.pelrozo.xcannon;

final class LeaveGameRunnable implements Runnable {

	final GameAct activity;

	LeaveGameRunnable(final GameAct act) {
		activity = act;
	}

	@Override
	public final void run() {
		activity.updateHud( false );
		activity.showMainMenu();
	}
	
}
