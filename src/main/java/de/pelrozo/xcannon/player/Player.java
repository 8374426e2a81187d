/*
 * Base for each kind of player. It holds the selected cannon's index in this player's castle and
 * routes angle, power, purchases and shots to the game and that cannon. activate starts a fresh
 * Loadout for the turn; buy counts into it, and fire and endTurn hand it to the replay if there is
 * one. buy, fire with a replay, and endTurn therefore need activate to have run first.
 */
package de.pelrozo.xcannon.player;

import de.pelrozo.xcannon.game.Battle;
import de.pelrozo.xcannon.game.Castle;
import de.pelrozo.xcannon.game.Castle.Buyable;
import de.pelrozo.xcannon.game.Cannon;
import de.pelrozo.xcannon.game.Point;

import java.util.ArrayList;

public abstract class Player {	
	protected final Battle game;
	protected final String name;
	protected final int playerIndex;
	/**
	 * Index into this castle's cannon list; -1 means none, and getCannon also yields null for an
	 * index past the end.
	 */
	protected int targetIndex = -1;
	protected ArrayList<Point> aimPoints = new ArrayList<Point>();
	protected ArrayList<Point> trajectoryPoints = new ArrayList<Point>();
	protected SaveCodec replay = null;
	protected Loadout stats = null; // null until activated
	private int fireCount = 0;
	
	
	public Player(Battle game, SaveCodec replay, int playerIndex, String name) {
		this.game = game;
		this.replay = replay;
		this.playerIndex = playerIndex;
		this.name = name;
	}
	
	
	// prepare snapshot of things that change over time
	public final Snapshot buildSnapshot() {
		Snapshot s = new Snapshot(this);
		Castle castle = getCastle();
		s.value = castle.getGold();
		// Fixed at 150, not read from the castle.
		s.taxIncome = 150;
		s.headframeIncome = castle.getHeadframeBonus();
		s.cannonCost = castle.getCannonUpkeep();
		s.flagCost = castle.getFlagPenalty();
		s.income = castle.getIncome();
		return s;
	}
	
	// angle of currently selected cannon, if any
	public void setAngle(int angle) {
		Cannon cannon = getCannon();
		if (null != cannon) {
			cannon.setAngle(angle);
		}
	}

	// select the unfired cannon near the given point, if any
	public final void aimAt(Point p) {
		if (!isLocal() || game.isGameOver() || game.isBusy()) {
			// remote player or busy animation running
			return;
		}

		final int range = 24; // max touch dist
		
		// Takes the first unfired cannon in list order whose tip lies within 24 of the point, not
		// the nearest one; if none qualifies, -1 clears the selection.
		int closest = -1;
		int i=0;
		for (Cannon cannon : getCastle().getCannons()) {
			if (cannon.isFired()) {
				// skip it
			} else {
				double d = Math.sqrt(cannon.getTip().distanceSquared(p));
				if (d <= range) {
					closest = i;
					break;
				}
			}
			i++;
		}

		// Calling only on a change spares LocalPlayer a needless redraw.
		if (targetIndex != closest) {
			setTarget(closest);
		}
	}

	public abstract boolean isLocal();
	
	
	public boolean buy(Buyable buyable) {
		boolean bought = false;
		
		if (canBuy(buyable)) {
			game.buy(buyable, playerIndex);

			switch (buyable){
			case Powder: 
			{
				stats.powders++;
			}
			break;
			case Balls:
			{
				stats.balls++;
			}
			break;
			case Flag:
			{
				stats.flags++;
			}
			break;
			case Headframe:
			{
				stats.headframes++;
			}
			break;
			case Cannon:
			{
				stats.cannons++;
			}
			break;
			}

			bought = true;
		}
		return bought;
	}
	
	public void activate() {
		Cannon c = getCannon();
		// The selection survives into the new turn only if it names an existing unfired cannon;
		// stats is replaced, so its counts cover one turn.
		if (null == c || c.isFired()) {
			setTarget(-1);
		}
		// else leave selection
		stats = new Loadout();
	}
	
	public final boolean canBuy(Buyable buyable) {
		return getCastle().canBuy(buyable);
	}
	
	public void deactivate() {
	}
	
	// power of currently selected cannon, if any
	public void setPower(int power) {
		Cannon cannon = getCannon();
		if (null != cannon) {
			cannon.setPower(power);
		}
	}
	
	public void setTarget(int index) {
		targetIndex = index;
	}
	
	public void onGameUpdate() {
	}
	
	public boolean fire() {
		boolean ok = !game.isGameOver() && !game.isBusy();
		if (ok) {
			ok = game.canUse(targetIndex);
		}

		if (ok) {
			// Counted even without a replay, because getAimDelay depends on it.
			fireCount ++;
		}

		if (ok && replay != null) {
			// Stored as bytes, so each value must fit in -128..127 to survive.
			stats.cannonIndex = (byte)targetIndex;
			stats.power = (byte)getPower();
			stats.angle = (byte)getAngle();
			replay.addLoadout(this.stats);
		}
		if (ok) {
			game.fire(targetIndex);
		}

		return ok;
	}

	public final void endTurn() {
		if (game.getActiveIndex() == playerIndex) {
			// cannon index 127 marks the end of the turn
			stats.cannonIndex = 127;
			if (replay != null) {
				replay.addLoadout(stats);
			}

			game.endTurn();
		}
	}
	
	public final boolean hasTarget() {
		return targetIndex >= 0;
	}
	
	public final Point getCannonPosition() {
		Point p = new Point();
		Cannon cannon = getCannon();
		if (null != cannon) {
			p.tileX = cannon.getTip().tileX;
			p.tileY = cannon.getTip().tileY;
		}
		return p;
	}
	
	public final int getAngle() {
		Cannon cannon = getCannon();
		return (null != cannon) ? cannon.getAngle() : -1;
	}
	
	
	public final int getPower() {
		Cannon cannon = getCannon();
		return (null != cannon) ? cannon.getPower() : -1;
	}
	
	public final boolean isMirrored() {
		// Player index 1 holds the right-hand castle, which is built mirrored.
		return 1 == playerIndex;
	}
	
	// has ball to shoot
	public final boolean hasBalls() {
		return !getCastle().getBalls().isEmpty();
	}
	
	// cannon's power within current budget
	public final boolean canFireWithinRange() {
		// True when no cannon is selected; otherwise the power must not exceed the castle's funds.
		boolean ok = false;
		Cannon cannon = getCannon();
		if (null != cannon) {
			Castle castle = getCastle();
			ok = cannon.getPower() <= castle.getFunds();
		} else {
			ok = true;
		}
		return ok;
	}
	

	//---------------- getters ----------------------
	
	
	protected final Castle getCastle() {
		return game.getCastle(playerIndex);
	}
	
	protected final Cannon getCannon() {
		Cannon c = null;
		if (targetIndex >= 0 && targetIndex < getCastle().getCannons().size()) {
			c = getCastle().getCannons().get(targetIndex);
		}
		return c;
	}
	
	public final ArrayList<Point> getAimPoints() {
		return aimPoints;
	}
	
	public final ArrayList<Point> getTrajectoryPoints() {
		return trajectoryPoints;
	}
	
	public final int getPlayerIndex() {
		return playerIndex;
	}
	
	public final int getCastleColor() {
		return getCastle().getColor();
	}
	
	public final String getName() {
		return name;
	}
	
	public final int getGold() {
		return getCastle().getGold();
	}
	
	public final int getIncome() {
		return getCastle().getIncome();
	}
	
	public final int getFireCount() {
		return fireCount;
	}
	
	// shrinks with the number of shots fired
	public final int getAimDelay() {
		// fireCount/2 is integer division: 0 or 1 shots give 401, 2 or 3 give 201, and 4 or 5 give
		// 134 (400/3 + 1, truncated).
		return (int)((1.0 / ((fireCount/2) + 1)) * 400.0 + 1);
	}
	
	public final boolean isFlagUp() {
		return !getCastle().flag.lowered;
	}
}
