/*
 * Forwards every touch to GameAct.handleTouch for the stored activity and returns its answer as
 * the consumed flag.
 */
package de.pelrozo.xcannon;

import android.view.MotionEvent;
import android.view.View;

final class GameTouchListener implements View.OnTouchListener {

	final GameAct activity;

	GameTouchListener(final GameAct act) {
		activity = act;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent e) {
		return GameAct.handleTouch(activity, e);
	}
	
}
