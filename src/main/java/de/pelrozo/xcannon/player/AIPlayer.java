/*
 * Plays a whole turn for the computer, driven by a java.util.Timer whose AIPlayerTimerTask reads
 * and advances the state field. activate resets the turn to Shopping and starts the timer. The
 * task then calls buyNextItem once per tick, then selectUnfinishedCannon, chooseTarget and
 * computeAim. Finally it steps the cannon towards the angle and power fields that computeAim left
 * behind, and fires. computeAim searches trajectories with TrajectorySearch and then blurs the
 * result according to the AI level.
 */
package de.pelrozo.xcannon.player;

import de.pelrozo.xcannon.game.Battle;
import de.pelrozo.xcannon.game.Castle;
import de.pelrozo.xcannon.game.Castle.Buyable;
import de.pelrozo.xcannon.game.Cannon;
import de.pelrozo.xcannon.game.GameInfo;
import de.pelrozo.xcannon.game.GameInfo.AILevel;
import de.pelrozo.xcannon.game.Point;
import de.pelrozo.xcannon.game.ScoredPoint;

import java.util.Random;
import java.util.Timer;

public final class AIPlayer extends Player {
	
	/**
	 * Null whenever nothing is scheduled; startTimer, deactivate and the task itself cancel it and
	 * set it back to null.
	 */
	Timer timer;
	AIPlayerTimerTask timerTask;

	/**
	 * Steps of one turn as walked by AIPlayerTimerTask; Exit and Invalid both make the next tick
	 * cancel the timer.
	 */
	enum State {
		Invalid,
		Shopping,
		Aiming,
		AdjustCannon,
		FireCannon,
		Exit;
	};

	State state = State.Invalid;
	private final GameInfo.AILevel level;
	/**
	 * Read by the timer task, which steps the cannon to this angle and sets this power; computeAim
	 * clamps them to 10..90 and 10..100.
	 */
	int angle = 0; // resolved from trajectory search
	int power = 0; // resolved from trajectory search
	// Its own Random: the seeded one in RandomUtil must give a replay the same winds.
	private final Random random = new Random();

	
	public AIPlayer(Battle game, SaveCodec replay, String name, GameInfo.AILevel level) {
		super(game, replay, 1, name);
		this.level = level;
	}

	
	/**
	 * Both ends are included, so randomInt(-1,1) returns -1, 0 or 1.
	 */
	private int randomInt(final int min, final int max)
	{
		return this.random.nextInt((max+1-min)) + min;
	}

	//---------------- public actions ----------------------
	
	
	@Override
	public final void setAngle(int angle) {
		super.setAngle(angle);
	}
	

	@Override
	public final boolean isLocal() {
		return false;
	}

	
	@Override
	public final void activate() {
		super.activate();
		// Emptied each turn, so only the targets chosen during this turn remain in it.
		aimPoints.clear();
		
		// start from top of turn
		state = State.Shopping;
		startTimer();
	}
	
	@Override
	public final void deactivate() {
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public final void onGameUpdate() {
		// Restarts ticking only while this player is the active one; the first tick acts on the
		// current state, so in Exit it just cancels the timer again.
		if (game.getActiveIndex() == getPlayerIndex()) {
			startTimer();
		}
	}

	/**
	 * Selects the first unfired cannon in castle order and reports whether one existed; with no
	 * cannons or all fired, the selection is left unchanged.
	 */
	final boolean selectUnfinishedCannon() {
		boolean found = false;
		int i = 0;
		for (Cannon cannon : getCastle().getCannons()) {
			if (!cannon.isFired()) {
				setTarget(i);
				found = true;
				break;
			}
			i++;
		}
		return found;
	}

	// select item, return true if purchase made
	final boolean buyNextItem() {
		// Each branch tries at most one purchase, because buy sits inside the condition; a failed
		// buy falls through to the next branch, so matching branches have empty bodies.
		boolean bought = true;

		Castle castle = getCastle();
		// Integer percentages, truncated. Example: 450 of 1000 gold gives 45, which selects the
		// middle tier below.
		final int goldPercent = 100 * castle.getGold() / castle.getMaxGold();
		final int ballPercent = 100 * castle.getBalls().size() / castle.getBallSlotCount();
		final int powderPercent = 100 * castle.getFunds() / castle.getMaxFunds();
		final boolean hasHeadframe = castle.headframe.isPresent();
		final boolean waving = !castle.flag.lowered;
		
		int unfired = 0;
		for (Cannon cannon : castle.getCannons()) {
			if (!cannon.isFired()) {
				unfired++;
			}
		}
		final int unfiredPercent = 100 * unfired / castle.getCannons().size();
		
		/* purchase priority
		 * full gold: cannon, headframe, flag, powder, balls
		 * partial gold: cannon, powder, balls, flag
		 * low gold: cannon, balls, powder
		 */
		if (goldPercent >= 90) {
			// In the top tier a cannon is tried as soon as one has fired; the lower tiers try one
			// only once every cannon has fired.
			if (unfiredPercent < 100 && buy(Buyable.Cannon)) {
			}
			else if (!hasHeadframe && (level != AILevel.Easy) && buy(Buyable.Headframe)) {
			}
			else if (!waving && buy(Buyable.Flag)) {
			}
			else if (powderPercent < 90 && buy(Buyable.Powder)) {
			}
			else if (ballPercent < 90 && buy(Buyable.Balls)) {
			} else {
				bought = false;
			}
		}
		else if (goldPercent > 40) {
			if (unfiredPercent == 0) {
				// This result is final: if the cannon cannot be bought, nothing else is tried and
				// shopping ends.
				bought = buy(Buyable.Cannon);
			}
			else if (powderPercent < 50 && buy(Buyable.Powder)) {
			}
			else if (ballPercent < 50 && buy(Buyable.Balls)) {
			}
			else if (!waving && buy(Buyable.Flag)) {
			} else {
				bought = false;
			}
		}
		else {
			if (unfiredPercent == 0) {
				bought = buy(Buyable.Cannon);
			}
			else if (ballPercent < 20 && buy(Buyable.Balls)) {
			} else if (powderPercent < 20 && buy(Buyable.Powder)) {
			} else {
				bought = false;
			}
		}
		
		return bought;
	}

	/**
	 * Runs the task after 500 ms and then every 200 ms on the Timer's own thread; any earlier
	 * timer is cancelled first so its task stops ticking.
	 */
	private void startTimer() {
		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		timerTask = new AIPlayerTimerTask(this);
		timer.schedule(timerTask, 500, 200);
	}
	
	boolean computeAim(Point target) {
		final boolean flagLowered = getCastle().flag.lowered;
		final int wind = flagLowered ? 0 : game.getWindDrift();
		
		// minTile..maxTile is the enemy's half of the height map. With 640 heights, player 0 gets
		// spanIndex 1 and tiles 320 to 640.
		final int spanIndex = (this.playerIndex + 1) % 2;
		final int minTile = game.getHeights().length / 2 * spanIndex;
		final int maxTile = minTile + (game.getHeights().length / 2);
		Cannon cannon = getCannon();		
		
		// choose initial power opportunistically
		final int goldPercent = 100 * getCastle().getGold() / getCastle().getMaxGold();
		boolean crosswindBetter = (wind < 0 && getPlayerIndex() == 0) || (wind > 0 && getPlayerIndex() == 1);
		
		// Base power is 50, or 70 when gold is above half, unless crosswindBetter holds and the
		// wind's size exceeds 50.
		int first_power = 50;
		if (goldPercent > 50) {
			// use hard shot unless crosswind
			if (!crosswindBetter || Math.abs(wind) <= 50) {
				first_power = 70;
			}
		}
		
		ShotResult first_hit = null;
		boolean finished = false;
		// Coarse pass over angles 40 to 80 in steps of 10. first_hit is never reset, so it holds
		// the closest shot from every power tried. Misses raise power 50, 65, 80, 95; then 110 is
		// clamped to 100 and the search stops.
		while (!finished) {
			for (int trial_angle = 40; trial_angle <= 80; trial_angle+=10) {
				ShotResult shot = TrajectorySearch.traceShot(game.getHeights(), cannon.getTip(), 
						target, trial_angle, first_power, isMirrored(), wind);
				if (null == first_hit || shot.minDistance < first_hit.minDistance) {
					first_hit = shot;
				}
			}

			final boolean acceptable = 
					first_hit.endX >= minTile && 
					first_hit.endX <= maxTile &&
					Math.abs(first_hit.endX - target.tileX) < 80;
			if (acceptable) {
				finished = true;
			} else {
				first_power += 15;
				if (first_power > 100) {
					first_power = 100;
					finished = true;
				}
			}
		}
		
		// pick best shot from 10-degree search by dithering 9 each way at step of 1
		final int second_power = first_power;
		// The fine pass traces 19 angles at the last power tried.
		int i = first_hit.angle - 9;
		int j = first_hit.angle + 9;
		while (i <= j) {
			ShotResult shot = TrajectorySearch.traceShot(
					game.getHeights(), cannon.getTip(), 
					target, i, second_power, isMirrored(), wind);
			// keep the better shot
			if (shot.minDistance < first_hit.minDistance) {
				first_hit = shot;
			}
			i++;
		}
		
		// store best answer
		angle = first_hit.angle;
		power = first_hit.force;

		// Spread by level: Easy up to 9 degrees and 5 power, Normal 5 and 2, Hard 1 degree only.
		switch (level) {
		case Easy:
			// wiggle endpoint a lot
			angle += randomInt(-9, 9);
			power += randomInt(-5, 5);
			break;
		case Normal:
			// smaller pertubations
			angle += randomInt(-5, 5);
			power += randomInt(-2, 2);
			break;
		case Hard:
			// smallest pertubts
			angle += randomInt(-1, 1);
			break;
		}
	
		if (angle > 90) {
			angle = 90;
		}
		
		if (angle < 10) {
			angle = 10;
		}
		
		if (power < 10) {
			power = 10;
		}

		if (power > 100) {
			power = 100;
		}
		
		return true;
	}
	
	// choose between king, headframe, random cannon, random minion
	final Point chooseTarget() {
		// Default target is 12 tiles right of the enemy king. randomInt(0, 100) yields 101 values.
		// Below 20 picks the headframe if one exists; otherwise below 50 picks a cannon tip, and
		// below 70 a random soldier.
		int enemyIndex = (this.playerIndex + 1) % 2;
		Castle castle = game.getCastle(enemyIndex);
		Point target = new Point();
		target.tileX = castle.king.tileX + 12;
		target.tileY = castle.king.tileY;
		final int randomResult = randomInt(0, 100);
		if (randomResult < 20 && castle.headframe.isPresent()) {
			target.tileX = castle.headframe.tileX;
			target.tileY = castle.headframe.tileY;
		}
		else if (randomResult < 50) {
			// No break, so the last unfired cannon wins; with none unfired the king stays the
			// target.
			for (Cannon cannon : castle.getCannons()) {
				if (!cannon.isFired()) {
					target.tileX = cannon.getTip().tileX;
					target.tileY = cannon.getTip().tileY;
				}
			}
		}
		else if (randomResult < 70) {
			int size = castle.getSoldiers().size();
			if (size != 0) {
				int index = randomInt(0, size - 1);
				ScoredPoint p = castle.getSoldiers().get(index);
				target.tileX = p.tileX;
				target.tileY = p.tileY;			
			}
		}
		
		return target;
	}
}
