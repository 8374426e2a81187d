/*
 * Runs a two-castle artillery match. fire turns a cannon of the active castle into the current
 * Projectile and spawns muzzle effects. update is called once per frame: it ages particles, smoke
 * trails and castle shots, steps the projectile, and calls resolveImpact, which carves terrain and
 * castle masks along the path and slows the shot by what it removed. After a shot ends, a 30-frame
 * idle countdown runs; at its end either the win check fires or advanceTurn drifts the wind and
 * may hand over the turn. The constructor leaves heights, terrain and the castle slots null, so
 * they must be filled in before the first update or fire.
 */
package de.pelrozo.xcannon.game;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Battle {

	protected BitGrid terrain;
	protected Projectile projectile;
	/**
	 * Ground height per pixel column; its length is the field width that update and resolveImpact
	 * test x against.
	 */
	protected int[] heights;
	protected Castle[] castles;
	/**
	 * One mask per castle, in that castle's local coordinates: resolveImpact subtracts the castle
	 * origin before carving into it.
	 */
	protected BitGrid[] castleMasks;
	protected LinkedList<Particle> particles;
	protected EffectFactory effects;
	private ArrayList<SmokeTrail> smokeTrails;
	private int turnNumber;
	protected int activeIndex;
	/**
	 * Starts at -1 so isBusy is false before any shot; reset to 0 when a shot ends and counted up
	 * each idle frame.
	 */
	private int idleTicks;
	/**
	 * Kept a multiple of 20; advanceTurn clamps it to -100..100.
	 */
	private int wind;
	/**
	 * Circle outline offsets for the projectile's substep count; offsetBuffer has the same length
	 * and is shared scratch that resolveImpact fills and carveCrater reads.
	 */
	private ArrayList<Point> offsets;
	/**
	 * Receives the point where the last carveCrater call stopped; resolveImpact moves the
	 * projectile there.
	 */
	private Point scratch;
	private boolean silent;
	private int shotCount;
	private final int turnLength;
	private BattleListener listener;
	private Point[] offsetBuffer;

	public Battle(int turnLength, BattleListener listener) {
		heights = null;
		castles = new Castle[2];
		castleMasks = new BitGrid[2];
		particles = new LinkedList<Particle>();
		effects = new EffectFactory(particles);
		smokeTrails = new ArrayList<SmokeTrail>();
		turnNumber = 0;
		activeIndex = 0;
		idleTicks = -1;
		wind = 0;
		offsets = null;
		scratch = new Point();
		silent = false;
		shotCount = 0;
		this.turnLength = turnLength;
		this.listener = listener;

		wind = RandomUtil.randomInt(-5, 5) * 20;

		offsets =
				CircleOutline
				.circleOffsets(Projectile.getSubsteps());
		offsetBuffer = new Point[offsets.size()];
		for (int i = 0; i < offsetBuffer.length; i++)
						offsetBuffer[i] = new Point();
	}

	/**
	 * Walks the line from (x0,y0) toward (x1,y1) and, at each point, clears every set cell under
	 * the first count offsets in offsetBuffer, skipping cells outside the grid. Budget is checked
	 * only after a whole stamp, so the count can overshoot: with budget 10, a first stamp that
	 * clears 14 cells returns 14 and stops. A budget of zero or less carves nothing and leaves
	 * result at the start point; otherwise result holds the last point visited.
	 */
	private int carveCrater(int x0, int y0, int x1, int y1,
			int count, int budget, BitGrid grid, Point result) {
		int carved = 0;
		if (budget <= 0) {
			result.tileX = x0;
			result.tileY = y0;
			return carved;
		}

		int gridWidth = grid.getWidth();
		int gridHeight = grid.getHeight();

		LineWalker walker = new LineWalker(x0, y0, x1, y1);
		do {
			int cx = walker.getX();
			int cy = walker.getY();

			result.tileX = cx;
			result.tileY = cy;

			for (int i = 0; i < count; i++) {
				Point offset = offsetBuffer[i];
				int px = cx + offset.tileX;
				int py = cy + offset.tileY;
				if (px < 0 || px >= gridWidth ||
						py < 0 || py >= gridHeight)
					continue;
				if (grid.get(px, py)) {
					carved++;
					grid.clear(px, py);
				}
			}
		} while (carved < budget && walker.step());

		return carved;
	}

	private void advanceTurn(boolean force) {
		// Wind moves up to two steps of 20 per turn and is clamped, e.g. 100 + 40 = 140 becomes
		// 100.
		wind += RandomUtil.randomInt(-2, 2) * 20;
		if (wind < -100)
			wind = -100;
		if (wind > 100)
			wind = 100;

		castles[0].refreshObjects();
		castles[1].refreshObjects();

		int oldIdx = activeIndex;

		// Without force, the same castle keeps firing until it has used turnLength shots;
		// turnNumber still rises on every call. The castle that gains the turn collects income.
		if (force || (shotCount >= turnLength)) {
			shotCount = 0;
			activeIndex = (activeIndex + 1) % 2;
			castles[activeIndex].collectIncome();
		}
		turnNumber++;
		if (!silent)
			listener.onTurnChanged(oldIdx, activeIndex);
	}

	public final Castle getActiveCastle() {
		return castles[activeIndex];
	}

	public final Castle getCastle(int i) {
		return castles[i];
	}

	/**
	 * Silences both the listener callbacks and the effect factory.
	 */
	public final void setSilent(boolean value) {
		silent = value;
		effects.setMuted(value);
	}

	public final boolean buy(Castle.Buyable item, int idx) {
		Castle castle = castles[idx];
		boolean success = castle.canBuy(item);
		if (success) {
			castle.buy(item);
			// digShafts only acts for castles whose headframe is ready.
			if (Castle.Buyable.Headframe == item)
				digShafts();
			effects.playSound(22,0.9f);
		}
		return success;
	}

	public final int getActiveIndex() {
		return activeIndex;
	}

	public final boolean canUse(int cannonIdx) {
		Castle castle = getActiveCastle();
		return castle.canRecallCannon(cannonIdx);
	}

	public final int getTurnNumber() {
		return turnNumber;
	}

	/**
	 * The result is whether a projectile exists after the call, so it is true while an earlier
	 * shot is still in flight even if this recall failed.
	 */
	public final boolean fire(int cannonIdx) {
		Castle castle = getActiveCastle();
		if (castle.recallCannon(cannonIdx)) {
			Cannon cannon = castle.getCannons().get(cannonIdx);
			projectile =
					new Projectile(
							cannon.getTip(),
							cannon.getAngle(),
							cannon.getPower(),
							castle.isMirrored());
			Projectile p = projectile;
			// Maps power 0..100 to alpha 0..255 with integer division, e.g. power 50 gives
			// 12750/100 = 127.
			int powerAlpha = cannon.getPower()*255/100;

			// s takes 0.5, 0.8, 1.1 and 1.4, giving four particles along the shot direction;
			// slower ones get a larger scaleGrowth, since it is divided by s.
			for (float s = 0.5f; s <= 1.5f; s += 0.3f) {
				Particle fx = effects.createParticle(
						2,
						p.getPreciseX(),
						p.getPreciseY());
				fx.velX = p.getVelocityX()*s;
				fx.velY = p.getVelocityY()*s;
				fx.friction = 0.8f;
				fx.alpha = powerAlpha;
				fx.scaleGrowth /= s;
			}

			// Muzzle flash spread
			for (float a = -1.0f; a <= 1.0f; a += 0.5f) {
				Particle fx = effects.createParticle(
						2,
						p.getPreciseX(),
						p.getPreciseY());
				double flashAngle =
						Math.toRadians(cannon.getAngle());
				float speed = p.getSpeed();

				fx.velX = (float)(Math.cos(flashAngle +
						a*Math.toRadians(40)) * speed * 0.7f);
				fx.velY = (float)(Math.sin(flashAngle +
						a*Math.toRadians(40)) * speed * 0.7f);

				fx.friction = 0.7f;
				fx.alpha = powerAlpha;

				if (castle.isMirrored())
					fx.velX *= -1;
			}

			float vx = projectile.getVelocityX();
			float vy = projectile.getVelocityY();
			float len = (float)Math.sqrt(vx*vx + vy*vy);

			// Barrel blast cloud
			float tx = cannon.getTip().tileX + (vx/len)*1.1f*3.0f*8.0f;
			float ty = cannon.getTip().tileY + (vy/len)*1.1f*3.0f*8.0f;
			SpriteEffect blast =
					effects.createSprite(
							24,
							tx, ty);
			if (castle.isMirrored())
				blast.rotation = -90 - cannon.getAngle();
			else
				blast.rotation = cannon.getAngle() + 90;

			// Stronger shots sound higher: power 70 gives 0.2 + 0.5 = 0.7.
			float firePitch = 0.2f + cannon.getPower()/140.0f;
			effects.playSound(8, firePitch);
			shotCount++;
			if (!silent)
				listener.onShotFired();

		}
		return projectile != null;
	}

	public final int getTurnLength() {
		return turnLength;
	}

	public final int getShotCount() {
		return shotCount;
	}

	public final int[] getHeights() {
		return heights;
	}

	public final List<Particle> getParticles() {
		return particles;
	}

	public final int getWind() {
		return wind;
	}

	public final int getWindDrift() {
		// Integer division truncates toward zero: wind 100 gives 57 and wind -100 gives -57.
		return (wind * 8) / 14;
	}

	public final void endTurn() {
		advanceTurn(true);
	}

	/**
	 * One frame: particles, smoke trails and castle shots first, then either the projectile or the
	 * idle countdown.
	 */
	public final void update() {
		int windDrift = getWindDrift();

		// update returns true once a particle is done; removing it through the iterator keeps the
		// list walk valid.
		for (Iterator<Particle> i = particles.iterator(); i.hasNext(); ) {
			if (i.next().update(0.034f, windDrift))
				i.remove();
		}

		for (Iterator<SmokeTrail> i = smokeTrails.iterator(); i.hasNext(); ) {
			if (i.next().update())
				i.remove();
		}

		castles[0].updateShots(effects);
		castles[1].updateShots(effects);

		if (projectile != null) {
			// Update projectile;
			projectile.step(400, windDrift);

			// The first 16 steps leave trail particles whose alpha falls by 12 per step, from 200
			// down to 20 at step 15.
			if (projectile.updateCount < 16) {
				Particle trail = effects.createParticle(
						2,
						projectile.getPreciseX(),
						projectile.getPreciseY());
				trail.alpha = 200 - (projectile.updateCount*12);
			}

			resolveImpact();
			// A shot ends in smoke only once resolveImpact has marked it landed and it has slowed
			// below 120.
			boolean spawnTrail = projectile.landed &&
					projectile.isSlowerThan(120);

			// Check projectile off screen
			int px = projectile.getX();
			int py = projectile.getY();
			// Leaving the heights range sideways, or reaching y at or below zero, also ends the
			// shot.
			boolean offScreen =
				(px < 0 || px >= heights.length ||
				py <= 0);

			// Dropping the projectile starts the idle countdown that isBusy and the else branch
			// rely on.
			if (spawnTrail || offScreen) {
				projectile = null;
				idleTicks = 0;
			}

			if (spawnTrail && !offScreen) {
				SmokeTrail smoke =
						new SmokeTrail(
								px,
								py,
								effects,
								turnLength);
				smokeTrails.add(smoke);
			}
		} else {
			// Idle timeout before advancing turn
			idleTicks++;
			// Holds only on the frame that ends the countdown, so each countdown advances once.
			boolean advance = (idleTicks == 30);

			if (advance) {
				if (!silent)
					listener.onIdle();
				// The first castle whose king is marked has lost, so the other index is reported
				// as winner and the turn does not advance.
				boolean over = false;
				for (int i = 0; i < 2; i++) {
					if (castles[i].king.isMarked()) {
						over = true;
						if (!silent)
							listener.onGameWon(
									(i + 1) % 2);
						break;
					}
				}
				if (!over)
					advanceTurn(false);
			}
		}
	}

	public void redraw() {
	}

	public final Projectile getProjectile() {
		return projectile;
	}

	/**
	 * Skipped for the first six updates. Carving uses only the outline offsets that point along
	 * the motion, with a budget derived from speed. Terrain is carved first, then any overlapping
	 * castle mask from what budget is left; the velocity is then cut by the share carved.
	 */
	protected boolean resolveImpact() {
		if (projectile.updateCount < 6)
			return false;

		// How much projectile we want to consume on impact
		int px = projectile.getX();
		int py = projectile.getY();
		int ppx = projectile.getPrevX();
		int ppy = projectile.getPrevY();
		int pSpeed =
				projectile.getSpeedInt();
		// Carving budget in cells: speed 210 allows 210*10/21 = 100.
		int pPower = (pSpeed * 10) / 21;
		Bounds pb =
				projectile.getBounds();

		// Which half-circle of projectile to use for impact
		int validCount = 0;
		Point edge = null;
		int edgeDir = -1;
		int dx, dy;

		dx = px - ppx;
		dy = py - ppy;

		int subs = offsets.size();
		// Keeps the half of the outline with a positive dot product against the step (dx,dy),
		// copies it into offsetBuffer, and remembers as edge the offset most aligned with motion.
		// With no motion, no offsets qualify and edge stays null, but the shift loop below then
		// runs zero times.
		for (int i = 0; i < subs; i++) {
			Point offset = offsets.get(i);
			int dir = offset.tileX*dx + offset.tileY*dy;
			if (dir > 0) {
				if (dir > edgeDir) {
					edgeDir = dir;
					edge = offset;
				}

				offsetBuffer[validCount].tileX =
						offset.tileX;
				offsetBuffer[validCount].tileY =
						offset.tileY;
				validCount++;
			}
		}

		// Subtract radius to get impact vector
		for (int i = 0; i < validCount; i++) {
			// After the shift the leading offset sits at (0,0) and the rest trail behind it.
			offsetBuffer[i].tileX -= edge.tileX;
			offsetBuffer[i].tileY -= edge.tileY;
		}

		boolean playImpact = false;
		int totalCarved = 0;

		// Short-circuit order keeps heights[px] from being read when px is outside the field; the
		// terrain is hit when the bounds bottom is within 40 of the column height.
		if ((px < 0) || (px >= heights.length)
				|| (pb.bottom <= (heights[px]+(8*5)))) {
			playImpact = true;
			int carved = carveCrater(
					ppx, ppy, px, py,
					validCount, pPower,
					terrain,
					scratch);
			totalCarved += carved;
			pPower -= carved;
			// Only carves of more than 32 cells make the extra particle and sound, and resetting
			// stepCount throttles them to once every 10 or more steps.
			if (carved > 4*8 && projectile.stepCount > 10) {
				effects.createParticle(
						1,
						projectile.getPreciseX(),
						projectile.getPreciseY());
				effects.playSound(13, 1.0f);
				projectile.stepCount = 0;
			}
		}

		for (int i = 0; i < castles.length; i++) {
			Castle castle = castles[i];

			Bounds cb = castle.getBounds();
			// Overlap unless separated on either axis; these comparisons treat top as the larger y
			// value.
			boolean collide = ! ((cb.right < pb.left) ||
								 (cb.left > pb.right) ||
								 (cb.top < pb.bottom) ||
								 (cb.bottom > pb.top));

			// Terrain carving may already have used the whole budget, in which case castles are
			// not carved.
			if (collide && pPower > 0) {
				playImpact = true;
				int alpx =
						px - castle.getOrigin().tileX;
				int alpy =
						py - castle.getOrigin().tileY;
				int alppx =
						ppx - castle.getOrigin().tileX;
				int alppy =
						ppy - castle.getOrigin().tileY;
				int carved = carveCrater(
						alppx, alppy, alpx, alpy,
						validCount, pPower,
						castleMasks[i],
						scratch);
				totalCarved += carved;
				pPower -= carved;

				// Converts the stop point back to world coordinates before it is used for
				// setPosition.
				scratch.tileX += castle.getOrigin().tileX;
				scratch.tileY += castle.getOrigin().tileY;

				if (carved > 4*8 && projectile.stepCount > 10) {
					float ex = projectile.getPreciseX();
					float ey = projectile.getPreciseY();
					effects.createParticle(
							20,
							ex, ey);
					effects.createParticle(
							20,
							ex, ey);
					effects.createParticle(
							20,
							ex, ey);
					effects.playSound(20, 0.45f);
					projectile.stepCount = 0;
				}
			}
		}

		// Update projectile
		if (totalCarved > 0) {
			// Percent of velocity kept, clamped to 0..100: speed 210 with 50 cells carved gives
			// 50*21/10 = 105, 10500/210 = 50, so 50% is kept. A carve above zero needs a budget of
			// at least 1, which needs speed of at least 3, so the division never sees zero.
			int subCommit = (((totalCarved * 21) / 10) * 100) / pSpeed;
			subCommit = 100 - subCommit;
			subCommit = Math.max(0, subCommit);
			subCommit = Math.min(100, subCommit);

			projectile.scaleVelocity(subCommit);
			projectile.setPosition(scratch);

			projectile.landed = true;
		}

		// Castle hit handling runs only while the shot is not slower than 10.
		if (!projectile.isSlowerThan(10)) {
			for (int i = 0; i < 2; i++) {
				if (castles[i].handleHit(
						projectile, effects))
					projectile.landed = true;
			}
		}

		return playImpact;
	}

	/**
	 * For each castle with a ready headframe, attaches a sprite and wheel particle; attach clears
	 * ready, so each setReady yields one dig. Then cuts a shaft 120 rows deep that widens by 6 on
	 * each side, stopping at the grid edge.
	 */
	public void digShafts() {
		int depth = 120;
		int headframeYOffset = 4*5;
		int headframeWidth = 4*8;

		for (int i = 0; i < 2; i++) {

			Cannon2 hf = castles[i].headframe;
			if (!hf.isReady())
				continue;

			// hx is the horizontal centre of the 32-pixel-wide headframe; the sprite sits 20
			// pixels below its tileY and the wheel 40 below.
			int hx = hf.tileX + headframeWidth/2;
			int hy = hf.tileY + headframeYOffset;
			SpriteEffect hfx =
					effects.createSprite(
							4,
							hx, hy);
			int oy = hf.tileY + headframeYOffset*2;
			Particle wheel =
					effects.createParticle(
							5,
							hx, oy);

			hf.attach(hfx, wheel);

			int shaftWidth = 6;

			BitGrid grid = terrain;

			LineWalker left =
				new LineWalker(
					hf.tileX,
					hf.tileY,
					hf.tileX - shaftWidth,
					hf.tileY + depth);
			LineWalker right =
				new LineWalker(
					hf.tileX + headframeWidth,
					hf.tileY,
					hf.tileX + headframeWidth + shaftWidth,
					hf.tileY + depth);

			// Both edge walkers step together, and each row cleared spans from the left edge to
			// the right edge; the loop ends when either walk finishes.
			do {
				int l, lx, ly, rx;

				ly = left.getY();
				lx = left.getX();
				rx = right.getX();

				if (ly < 0 || lx < 0 || ly >= grid.getHeight() || rx >= grid.getWidth())
					break;

				for (l = lx; l <= rx; l++)
					grid.clear(l, ly);
			} while (left.step() && right.step());
		}
	}

	public final boolean isBusy() {
		// True while a shot is in flight or during countdown ticks 0 to 29; -1 before any shot and
		// 30 or more afterwards both read as idle.
		return (projectile != null) ||
				(idleTicks >= 0 && idleTicks <= 29);
	}

	public final boolean isGameOver() {
		boolean over = false;
		over = over || castles[0].king.isMarked();
		over = over || castles[1].king.isMarked();
		return over;
	}

	public final EffectFactory getEffects() {
		return effects;
	}
}
