/*
 * Replays turns received as Loadout records. setTurns copies them and activates; activate then
 * starts a timer whose RemotePlayerTimerTask performs the head loadout step by step, after 500 ms
 * and every 200 ms. The task removes each loadout once it is done, and the next one starts only on
 * a later activate.
 */
package de.pelrozo.xcannon.player;

import android.util.Log;

import de.pelrozo.xcannon.game.Battle;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Timer;

public final class RemotePlayer extends Player {

	Timer timer;
	RemotePlayerTimerTask timerTask;
	Deque<Loadout> turns = null;

	public RemotePlayer(Battle game, int playerIndex, String name) {
		// No replay, so replayed turns are not recorded again.
		super(game, null, playerIndex, name);
	}

	
	//---------------- public actions ----------------------
	
	
	@Override
	public final void setAngle(int angle) {
		// The sound plays on every call, even when the angle does not change.
		game.getEffects().playSound(28, 0.4f);
		super.setAngle(angle);
	}
	
	// copies the given turns and starts performing them
	public final void setTurns(Deque<Loadout> turns) {
		// Each Loadout is rebuilt with its copy constructor, because the task counts purchase
		// fields down in place.
		this.turns = new ArrayDeque<Loadout>();
		for (Loadout t : turns) {
			this.turns.add(new Loadout(t));
		}
		activate();
	}
	

	@Override
	public final boolean isLocal() {
		return false;
	}

	
	@Override
	public final void activate() {
		super.activate();

		if (null != turns) {
			Log.d("xcannon", "Remote player becomes active and has " + turns.size() + " turns to perform");
			if (!turns.isEmpty()) {
				// A second activate while ticking replaces the running timer rather than adding
				// another.
				if (timer != null) {
					Log.e("xcannon", "Timer of remote player is already running!");
					timer.cancel();
					timer = null;
				}
				timer = new Timer();
				timerTask = new RemotePlayerTimerTask(this);
				timer.schedule(timerTask, 500, 200);
			}
		} else {
			Log.d("xcannon", "Remote player becomes active, no turn data");
		}
	}
	
	@Override
	public final void deactivate() {
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
	}
}
