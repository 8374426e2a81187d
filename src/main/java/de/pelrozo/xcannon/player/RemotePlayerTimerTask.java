/*
 * Performs the head loadout of a RemotePlayer, one action per tick. The order is headframe,
 * cannon, flag, powder and balls purchases, then selecting the cannon, stepping its angle, and
 * firing. Purchase counters drop even when buy fails, so a refused purchase is skipped, not
 * retried. After a shot or the end of the turn, the timer is cancelled and the loadout is removed;
 * otherwise the game is redrawn.
 */
package de.pelrozo.xcannon.player;

import android.util.Log;

import de.pelrozo.xcannon.game.Castle.Buyable;

import java.util.TimerTask;

final class RemotePlayerTimerTask extends TimerTask {
	final RemotePlayer player;
	
	RemotePlayerTimerTask(RemotePlayer player) {
		this.player = player;
	}

	@Override
	public final void run() {
		boolean finished = false;
		if (null != player.turns && !player.turns.isEmpty()) {
			Loadout t = player.turns.peek();
			if (t.headframes > 0) {
				player.buy(Buyable.Headframe);
				t.headframes--;
				Log.d("xcannon", "Remote player buys headframe");
			}
			else if (t.cannons > 0) {
				player.buy(Buyable.Cannon);
				t.cannons--;
				Log.d("xcannon", "Remote player buys cannon");
			}
			else if (t.flags > 0) {
				player.buy(Buyable.Flag);
				t.flags--;
				Log.d("xcannon", "Remote player buys flag");
			}
			else if (t.powders > 0) {
				player.buy(Buyable.Powder);
				t.powders--;
				Log.d("xcannon", "Remote player buys powder");
			}
			else if (t.balls > 0) {
				player.buy(Buyable.Balls);
				t.balls--;
				Log.d("xcannon", "Remote player buys ball");
			}
			else if (t.cannonIndex >= 0 && t.cannonIndex < player.getCastle().getCannons().size()){
				byte cannonIndex = t.cannonIndex;
				if (player.getCannon() != player.getCastle().getCannons().get(cannonIndex)) {
					player.setTarget(cannonIndex);
					Log.d("xcannon", "Remote player selects cannon");
				} else {
					byte targetAngle = t.angle;
					int currentAngle = player.getAngle();
					// A target angle outside 0..90 is not stepped towards; the cannon fires at its
					// current angle instead.
					if (targetAngle == currentAngle || targetAngle < 0 || targetAngle > 90) {
						player.setPower(t.power);
						Log.d("xcannon", "Remote player fires cannon");
						player.fire();
						finished = true;
					}
					else {
						// Same stepping as the AI: a quarter of the remaining gap, at least one
						// degree.
						int move = targetAngle - currentAngle;
						int sgnMove = move < 0 ? -1 : 1;
						int coarse_move = move / 4;
						if (coarse_move == 0) {
							coarse_move = sgnMove;
						}

						player.setAngle(currentAngle + coarse_move);
						Log.d("xcannon", "Remote player adjusts angle " + (currentAngle + coarse_move));
					}
				}
			} else {
				// no more purchases or cannons, time to end turn
				finished = true;
				Log.d("xcannon", "Remote player finishes turn");
				player.endTurn();
			}
		} else {			
			// no turn data
			finished = true;
			Log.d("xcannon", "Remote player no turn data");
		}

		if (finished) {
			player.timer.cancel();
			player.timer = null;
			player.timerTask = null;

			// consume what we did, so we do not repeat the task
			player.turns.poll();
		} else {
			player.game.redraw();
		}
	}
}
