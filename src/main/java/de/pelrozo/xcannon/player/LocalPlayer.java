/*
 * Human player on this device that keeps a preview of the shot path in trajectoryPoints. Changing
 * the selected cannon, its angle or power, or buying, rebuilds the preview and redraws. The
 * preview stays empty until enableTrajectory is called, while no cannon is selected, or while the
 * flag is lowered.
 */
package de.pelrozo.xcannon.player;

import de.pelrozo.xcannon.game.Battle;
import de.pelrozo.xcannon.game.Castle.Buyable;
import de.pelrozo.xcannon.game.Point;
import de.pelrozo.xcannon.game.Projectile;

public final class LocalPlayer extends Player {
	private boolean trajectoryEnabled = false;
	
	public LocalPlayer(Battle game, SaveCodec replay, int playerIndex, String name) {
		super(game, replay, playerIndex, name);
		
		// trajectoryEnabled is still false here, so this only clears the list.
		updateTrajectory();
	}

	private void updateTrajectory() {
		trajectoryPoints.clear();
		
		// Preview only with a selected cannon while the flag is up.
		if (trajectoryEnabled &&
				hasTarget() &&
				!getCastle().flag.lowered) {

			final int drift = game.getWindDrift();
			Projectile bullet = new Projectile(getCannonPosition(), getAngle(), getPower(), 
					isMirrored());
			boolean finished = false;
			// Steps with the current wind and records each position, ending with the first point
			// whose y is below zero.
			while (!finished) {
				bullet.step(400, drift);
				// copy points
				int x = bullet.getX();
				int y = bullet.getY();
				trajectoryPoints.add(new Point(x,y));
				if (y < 0) {
					finished = true;
				}
			}
		}	
	}
	
	//---------------- public actions ----------------------
	
	
	@Override
	public final void setAngle(int angle) {
		// Sound, preview and redraw follow only if the cannon's angle really changed; with no
		// cannon both reads give -1.
		int oldAngle = super.getAngle();
		super.setAngle(angle);
		if (oldAngle != super.getAngle()) {
			game.getEffects().playSound(28, 0.4f);
			updateTrajectory();
			game.redraw();
		}
	}
	

	@Override
	public final boolean isLocal() {
		return true;
	}

	
	@Override
	public final boolean buy(Buyable buyable) {
		boolean bought = super.buy(buyable);
		if (bought) {
			updateTrajectory();
			game.redraw();
		}
		return bought;
	}


	@Override
	public final void activate() {
		super.activate();
		updateTrajectory();
	}
	
	@Override
	public final void setTarget(int index) {
		super.setTarget(index);
		updateTrajectory();
		game.redraw();
	}
	
	@Override
	public final void setPower(int power) {
		int oldPower = super.getPower();
		super.setPower(power);
		if (super.getPower() != oldPower) {
			game.getEffects().playSound(29, 0.4f);
			updateTrajectory();
			game.redraw();
		}
	}
	
	public final void enableTrajectory() {
		trajectoryEnabled = true;
	}

	
	@Override
	public final boolean fire() {
		// The preview is dropped even when fire is refused.
		trajectoryPoints.clear();
		return super.fire();
	}
}
