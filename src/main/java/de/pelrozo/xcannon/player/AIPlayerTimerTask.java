/*
 * Runs on the AIPlayer's timer thread and advances the player's state machine by one step per
 * call: one purchase, one aim, one angle step or one shot. Exit and any unlisted state cancel the
 * timer and clear the player's references to it.
 */
package de.pelrozo.xcannon.player;

import android.util.Log;

import de.pelrozo.xcannon.game.Point;

import java.util.TimerTask;

final class AIPlayerTimerTask extends TimerTask {
	final AIPlayer player;
	
	AIPlayerTimerTask(AIPlayer player) {
		this.player = player;
	}

	@Override
	public final void run() {

		boolean finished = false;

		Log.i ("xcannon", "AI timer tick in state " + player.state.toString());

		switch (player.state) {
		case Shopping:
		{
			if (player.buyNextItem()) {
				// One purchase per tick. Shopping continues until buyNextItem buys nothing.
				player.game.redraw();
			} else {
				player.state = AIPlayer.State.Aiming;
			}
		}
		break;

		case Aiming:
		{
			if (player.selectUnfinishedCannon()) {
					// The target is kept in aimPoints, which activate empties each turn.
					Point target = player.chooseTarget();
					player.computeAim(target);
					player.aimPoints.add(target);

					player.state = AIPlayer.State.AdjustCannon;
			}
			else {
				player.state = AIPlayer.State.Exit;
				player.endTurn();
			}
		}
		break;

		case AdjustCannon:
		{
			if (player.hasTarget()) {
					player.setPower(player.power);

					// current angle of the cannon
					int currentAngle = player.getAngle();
					if (currentAngle == player.angle) {
						player.state = AIPlayer.State.FireCannon;
					} else {
						// step the angle towards the computed one
						int move = player.angle - currentAngle;
						int sgnMove = move < 0 ? -1 : 1;

						int coarse_move = move / 4;
						if (coarse_move == 0) {
							coarse_move = sgnMove;
						}
						currentAngle += coarse_move;

						player.setAngle(currentAngle);
						player.game.redraw();
					}
			} else
			{
				player.state = AIPlayer.State.Exit;
				player.endTurn();
			}
		}
		break;

		case FireCannon:
		{
			// A refused shot ends the turn here; in both cases the state becomes Exit, so the
			// following tick cancels the timer.
			if (!player.fire()) {
				player.endTurn();
			}

			player.state = AIPlayer.State.Exit;
		}
		break;
		
		default:
		{
			finished = true;
		}
		break;
		}

		if (finished) {
			Log.i ("xcannon", "AI timer cancel");
			player.timer.cancel();
			player.timer = null;
			player.timerTask = null;
		}
	}
}
