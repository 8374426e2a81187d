/*
 * Keeps one player's castle: its level grid, cannons, king, flag and headframe, plus gold shown as
 * coins, funds shown as soldiers, and a ball supply. loadLevel reads slot cells from the grid and
 * fills everything to its maximum. buy, recallCannon and collectIncome change gold, funds or balls
 * and then call refreshObjects, which resizes the coin and soldier lists to match the counts and
 * puts each object on its slot. handleHit tests a projectile against every object and slows or
 * stops it. Soldiers destroyed there leave Shot markers that updateShots counts down, so one blast
 * can set off neighbouring soldiers in a chain.
 */
package de.pelrozo.xcannon.game;

import java.util.ArrayList;
import java.util.Iterator;

public final class Castle
{
	/**
	 * What a player can buy for its castle.
	 */
	public enum Buyable { Cannon, Flag, Powder, Balls, Headframe }

	/**
	 * Marked once a projectile hits it; later hits on a marked king do nothing.
	 */
	public MarkedPoint king = new MarkedPoint();
	public Flag flag = new Flag();
	public Cannon2 headframe = new Cannon2();
	
	/**
	 * Rows by columns of cell codes; loadLevel reads 4 as a soldier slot, 5 as a ball slot and 6
	 * as a coin slot.
	 */
	private int[][] grid;
	private ArrayList<Cannon> cannons = new ArrayList<Cannon>();
	private ArrayList<Shot> shots = new ArrayList<Shot>();

	/**
	 * World positions of the slots, rebuilt by loadLevel; their sizes cap soldiers, balls and
	 * coins, and refreshObjects puts the n-th object on the n-th slot.
	 */
	private ArrayList<Point> ballSlots = new ArrayList<Point>();
	private ArrayList<Point> soldierSlots = new ArrayList<Point>();
	private ArrayList<Point> coinSlots = new ArrayList<Point>();

	private ArrayList<Ball> balls = new ArrayList<Ball>();
	private ArrayList<ScoredPoint> soldiers = new ArrayList<ScoredPoint>();
	private ArrayList<PointCopy> coins = new ArrayList<PointCopy>();
	/**
	 * Each coin stands for 60 gold and each soldier for 100 funds; both values hold -1 until
	 * loadLevel sets them to their maximum.
	 */
	private int gold = -1, funds = -1;

	private final int color;

	private Bounds bounds;

	private Point origin; //offset of castle origin to world origin
	private boolean mirrored;
	
	/**
	 * A target of pTileSize tiles is a square pTileSize*8 pixels wide, measured from its corner;
	 * the hit radius is half that width plus 6, taken from the centre. For size 1 the centre is
	 * (x+4,y+4), and the projectile hits if its squared closest approach is under 100; for size 2
	 * the limit is 14 squared, 196.
	 */
	private static boolean hitsTarget(final int pTileX, final int pTileY, final int pTileSize, final Projectile projectile)
	{
		final int WIDTH = pTileSize * 8;
		final int HALF = WIDTH / 2;
		final int x = pTileX, y = pTileY;
		final int prx = x + HALF, pry = y + HALF; //world point to test

		int d2;
		d2 = projectile.closestApproachSq(prx,pry);

		final int rr = (HALF + 6);
		
		if (d2 < rr*rr) return true; else return false;
	}

	public Castle(
			final Point origin,
			final int widthBlocks, final int heightBlocks,
			final boolean mirrored)
	{
		this.origin = origin;
		this.mirrored = mirrored;
		// Indexed [row][column], so heightBlocks must be positive, because grid[0] is read next.
		grid = new int[heightBlocks][widthBlocks];
		// Covers the grid's pixel extent from the origin; handleHit uses its left and right edges
		// to ignore projectiles outside this castle's columns.
		bounds = new Bounds(
				this.origin.tileY + this.grid.length*8,
				this.origin.tileX,
				this.origin.tileX + this.grid[0].length*8,
				this.origin.tileY);

		// The mirrored castle gets the second ARGB colour.
		if (!mirrored) this.color = 0xFF527DAC; else this.color = 0xFFB54949;
	}

	/**
	 * Each grid block is 8 pixels: block (2,3) with origin (100,40) maps to (116,64).
	 */
	public final Point toWorld(final Point pointInGrid)
	{
		Point result = new Point(
				pointInGrid.tileX * 8, pointInGrid.tileY * 8);

		result.tileX += this.origin.tileX;
		result.tileY += this.origin.tileY;

		return result;
	}

	/**
	 * Each call counts every shot down by one. A shot that reaches zero shows an explosion and
	 * destroys the soldiers within its radius. Each of those costs 100 funds and leaves a new shot
	 * with timer 5 and radius 8, so blasts can spread through neighbouring soldiers.
	 */
	public final void updateShots(EffectFactory effectFactory)
	{
		// animate shot marker
		int size = this.shots.size();
		// Plays the explosion sound once per call, however many shots expire.
		boolean played = false;
		// size is taken before the loop, so shots added by chain reactions are first counted down
		// on the next call.
		for (int i = 0; i < size; i++)
		{
			final Shot shot = this.shots.get(i);
			shot.timer--;

			if (shot.timer <= 0)
			{
				effectFactory.createSprite(3, shot.tileX, shot.tileY);
				
				if (!played) { effectFactory.playSound(3,1.0f); played = true; }

				for (final Iterator<ScoredPoint> it = this.soldiers.iterator(); it.hasNext();)
				{
					final ScoredPoint soldier = it.next();
					if (soldier.distanceSquared(shot) <= shot.radius * shot.radius)
					{
						this.funds -= 100;
						this.shots.add(new Shot(soldier, 5, 8));
						it.remove();
					}
				}
			}
		}

		// remove expired
		for (final Iterator<Shot> it = this.shots.iterator(); it.hasNext();)
			if (it.next().timer <= 0) it.remove();
	}

	public final boolean isMirrored()
	{
		return this.mirrored;
	}

	/**
	 * Besides the gold, a cannon needs some fired cannon to restore and a flag needs the flag
	 * lowered. Powder and balls each need a free slot, and a headframe must not already be
	 * present.
	 */
	public final boolean canBuy(final Buyable item)
	{
		final int gold = this.gold;
		switch (item)
		{
		case Cannon:
			if (gold < 300) return false;
			boolean somefired = false;
			for(final Cannon c: this.cannons) if (c.isFired()) somefired = true;
			if (somefired == false) return false;
			break;
		case Flag:
			if(gold < 100 || !this.flag.lowered) return false;
			break;
		case Powder:
			if (this.gold < 65 || this.soldiers.size() >= this.soldierSlots.size()) return false;
			break;
		case Balls:
			if (this.gold < 50 || this.balls.size() >= this.ballSlots.size()) return false;
			break;
		case Headframe:
			if (gold < 700 || this.headframe.isPresent()) return false;
			break;
		default:break;
		}
		return true;
	}

	/**
	 * handle a projectile hitting objects of this castle. projectiles can be slowed down or stopped.
	 * @return true if something was hit
	 */
	public final boolean handleHit(final Projectile projectile, EffectFactory effectFactory)
	{
		// Each kind of object is tested in turn, so one call can hit several objects, each slowing
		// the projectile again.
		boolean handled = false;

		//headframe
		if(!headframe.isFired() && this.headframe.hasSprite())
		{
			// The box is 32 by 48 pixels from the headframe's top-left corner; a hit fires the
			// headframe and slows the projectile by passing 80 to scaleVelocity.
			final int projectileX = projectile.getX(), projectileY = projectile.getY();
			final int headframeLeft = this.headframe.tileX, headframeTop = this.headframe.tileY;
			if (projectileX >= headframeLeft && projectileX <= headframeLeft + 32
					&& projectileY >= headframeTop && projectileY <= headframeTop + 48) { //the headframe is 4 tiles wide
				headframe.fire();
				projectile.scaleVelocity(80);

				effectFactory.createParticle(1, headframeLeft + 16, headframeTop);
				effectFactory.playSound(15, 1.0f);

				handled = true;
			}
		}

		//has the hit happened at a local site ? 
		if ((projectile.getX() < this.bounds.left) || (projectile.getX() > this.bounds.right)) return handled; //only accept hit when it hits inside our x range

		// Only reached when the projectile's x lies within the castle bounds; each ball hit is
		// removed from the supply and slows the projectile.
		for (final Iterator<Ball> it = this.balls.iterator(); it.hasNext();)
		{
			final Ball ball = it.next();
			if (hitsTarget(ball.tileX, ball.tileY, 1,projectile)) {
			    
				it.remove();
				projectile.scaleVelocity(90);

				effectFactory.playSound(9,1.0f);

				handled = true;
			}
		}

		// A hit soldier stops the projectile and costs 100 funds; it leaves a shot with timer 1
		// and radius 16, which updateShots turns into an explosion.
		for (final Iterator<ScoredPoint> it = this.soldiers.iterator(); it.hasNext();)
		{
			final ScoredPoint soldier = it.next();
			if (hitsTarget(soldier.tileX, soldier.tileY, 1,projectile))
			{
				projectile.scaleVelocity(0);
				this.shots.add(new Shot(soldier, 1, 16));

				this.funds -= 100;
				it.remove();
				handled = true;
			}
		}

		// Each coin hit costs 60 gold. Gold is clamped to 0 after the loop, because hitting every
		// coin can overshoot: gold 130 shows 3 coins, and losing all three gives -50.
		for (final Iterator<PointCopy> it = this.coins.iterator(); it.hasNext();)
		{
			final PointCopy coin = it.next();
			if (hitsTarget(coin.tileX, coin.tileY, 1,projectile))
			{
				projectile.scaleVelocity(95);
				this.gold -= 60;
				effectFactory.playSound(10,1.0f);

				it.remove();
				handled = true;
			}
		}
		if (this.gold < 0) this.gold = 0;

		// The king counts as 2 tiles and reacts only to the first hit; once it is marked, later
		// hits leave both it and the projectile alone.
		if (hitsTarget(this.king.tileX, this.king.tileY, 2,projectile))
			if (!  this.king.isMarked() )
		{
			projectile.scaleVelocity(90);

			effectFactory.createSprite(7, this.king.tileX+12.0F, this.king.tileY+12.0F);
			effectFactory.playSound(7, 1.0f);

			this.king.mark();

			handled = true;
		}

		// Hitting an unfired cannon's base marks the cannon fired, stops the projectile, moves it
		// to the cannon's tip and shows an explosion there.
		for (final Cannon cannon : this.cannons)
			if (!cannon.isFired() && hitsTarget(cannon.getBase().tileX, cannon.getBase().tileY, 2,projectile))
			{
				cannon.markFired(); 
				projectile.scaleVelocity(0);
				projectile.setPosition(cannon.getTip());

				effectFactory.createSprite(3, cannon.getTip().tileX, cannon.getTip().tileY);
				effectFactory.playSound(3,0.9F);

				handled = true;
			}

		// The pole is tested as five tiles, at flag.tileY plus 0, 8, 16, 24 and 32; the first hit
		// lowers the flag and ends the loop.
		if (!this.flag.lowered) for (int f = 0; f < 5; f++) //test each tile of the flag pole
			if (hitsTarget(this.flag.tileX,this.flag.tileY+f*8,1,projectile))
		{
			this.flag.lowered = true;
			projectile.scaleVelocity(80);

			effectFactory.playSound(11,0.8F);

			handled = true; break;
		}

		return handled;
	}

	/**
	 * Does nothing when canBuy refuses. Powder adds 100 funds, which refreshObjects turns into
	 * exactly one more soldier; Cannon restores only the first fired cannon in the list.
	 */
	public final void buy(Buyable item)
	{
		if (canBuy(item))
		{
			switch(item)
			{
			case Cannon:
				this.gold -= 300;
				for(final Cannon c: this.cannons) if (c.isFired()) { c.reset(); break; }
				break;
			case Flag:
				this.gold -= 100;
				this.flag.lowered = false;
				break;
			case Powder:
				this.funds += 100;
				this.gold -= 65;
				break;
			case Balls:
				this.balls.add(new Ball());
				this.gold -= 50;
				break;
			case Headframe:
				this.gold -= 700;
				this.headframe.setReady();
				break;
			default:
				break;
			}

			refreshObjects();
		}
	}

	/**
	 * Needs at least one ball, a valid index, an unfired cannon and funds no smaller than that
	 * cannon's power.
	 */
	public final boolean canRecallCannon(final int index)
	{
		if (this.balls.isEmpty()) return false;

		final ArrayList<Cannon> cannons = this.cannons;

		if (index < 0 || index >= cannons.size()) return false;

		final Cannon cannon = cannons.get(index);
		if (cannon.isFired()) return false;

		if (this.funds < cannon.getPower())
			return false;
		else
			return true;
	}

	/**
	 * recall cannon at index, using up one ball and the cannon's power from the funds
	 * @param index of cannon to recall
	 * @return true when recall was possible at call time
	 */
	public final boolean recallCannon(final int index)
	{
		// Uses up the last ball and takes the cannon's power from funds. The soldier count then
		// follows funds: funds of 300 minus a power of 50 leave 250, which still shows three
		// soldiers.
		if (!canRecallCannon(index)) return false;
		final ArrayList<Cannon> cannons = this.cannons;

		final Cannon cannon = cannons.get(index);

		this.balls.remove(this.balls.size()-1);
		this.funds -= cannon.getPower();

		refreshObjects();

		return true;
	}

	public final int[][] getGrid() { return this.grid; }

	public final ArrayList<Cannon> getCannons() { return this.cannons; }

	public final Point getOrigin() { return this.origin; }

	public final int getWidth() { return this.grid[0].length;}
	public final int getPixelWidth() { return this.grid[0].length*8;}
	public final int getHeight() { return this.grid.length;}
	public final int getPixelHeight() { return this.grid.length*8; }

	public final ArrayList<ScoredPoint> getSoldiers() { return this.soldiers; }

	public final int getFunds() { return this.funds;}

	/**
	 * Each soldier slot stands for 100 funds.
	 */
	public final int getMaxFunds() { return this.soldierSlots.size() * 100; }

	public final ArrayList<Ball> getBalls() { return this.balls; }
	
	public final int getBallSlotCount() { return this.ballSlots.size(); }

	public final ArrayList<PointCopy> getCoins() { return this.coins; }

	public final int getGold() { return this.gold; }

	/**
	 * Each coin slot holds 60 gold.
	 */
	public final int getMaxGold() { return this.coinSlots.size() * 60; }

	/**
	 * With 3 unfired cannons, the flag lowered and no headframe, income is 150 - 90 = 60. Income
	 * can be negative.
	 */
	public final int getIncome() { return getHeadframeBonus() + 150 - getCannonUpkeep() - getFlagPenalty(); }

	/**
	 * A present headframe adds 120 to the income.
	 */
	public final int getHeadframeBonus() { if (this.headframe.isPresent()) { return 120; } else {return 0; }}

	/**
	 * Each unfired cannon costs 30.
	 */
	public final int getCannonUpkeep()
	{
		int result = 0;
		for(final Cannon c: this.cannons) if (c.isFired() == false) result += 30;
		return result;
	}

	/**
	 * A raised flag costs 10; a lowered one costs nothing.
	 */
	public final int getFlagPenalty() { if (this.flag.lowered) { return 0; } else {return 10; }}

	public final int getColor() { return this.color; }

	/**
	 * re-read level data and update all castle contents. resets coins, powder and balls to their maximum.
	 */
	public final void loadLevel()
	{
		// Rebuilds the slots from the grid and refills the balls to one per ball slot. Soldiers
		// and coins are not cleared here; refreshObjects resizes them and places them from the
		// maximum funds and gold.
		final int width = this.grid[0].length;
		final int height = this.grid.length;
		final int[][] grid = this.grid;
		
		this.ballSlots.clear();
		this.soldierSlots.clear();
		this.coinSlots.clear();
		this.balls.clear();

		for(int y = 0; y < height; y++)
			for(int x = 0; x < width; x++) switch (grid[y][x])
			{
				case 5: this.ballSlots.add(toWorld(new Point(x,y))); break;
				case 4: this.soldierSlots.add(toWorld(new Point(x,y))); break;
				case 6: this.coinSlots.add(toWorld(new Point(x,y))); break;
				default: break;
			}
		
		for(int b = 0; b < this.ballSlots.size(); b++)
		{
			this.balls.add(new Ball());
		}

		this.funds = getMaxFunds();
		this.gold = getMaxGold();

		refreshObjects();
	}

	public final Bounds getBounds() { return this.bounds; }

	/**
	 * Adds the income once and caps gold at getMaxGold. A negative income can take gold below
	 * zero, and refreshObjects then clamps it to 0.
	 */
	public final void collectIncome()
	{
		this.gold += getIncome();
		if (this.gold > getMaxGold()) this.gold = getMaxGold();

		refreshObjects();
	}

	public final void refreshObjects()
	{
		if (this.gold < 0) this.gold = 0;

		// Rounds up, so any remainder still shows a coin: gold 130 gives (130+59)/60 = 3 coins.
		// Each coin takes the slot at its own index, so the coin count must stay within coinSlots.
		final int NUMBER_OF_COINS = (this.gold + 60 - 1) / 60;

		while (this.coins.size() > NUMBER_OF_COINS) this.coins.remove(this.coins.size()-1);
		while (this.coins.size() < NUMBER_OF_COINS) this.coins.add(new PointCopy(new Point(0,0)));

		for (int i = 0; i < this.coins.size(); i++)
		{
			final PointCopy coin = this.coins.get(i);
			final Point slot = this.coinSlots.get(i);
			coin.tileX = slot.tileX;
			coin.tileY = slot.tileY;
		}

		if (this.funds < 0) this.funds = 0;

		// Soldiers are rounded up the same way: funds of 250 show 3 soldiers, and 0 shows none.
		final int NUMBER_OF_SOLDIERS = (this.funds + 100 - 1) / 100;
		while (this.soldiers.size() > NUMBER_OF_SOLDIERS) this.soldiers.remove(this.soldiers.size()-1);
		while (this.soldiers.size() < NUMBER_OF_SOLDIERS) this.soldiers.add(new ScoredPoint());

		for (int i = 0; i < this.soldiers.size(); i++)
		{
			final ScoredPoint soldier = this.soldiers.get(i);
			final Point slot = this.soldierSlots.get(i);
			soldier.tileX = slot.tileX;
			soldier.tileY = slot.tileY;
		}

		// The ball count is left as it is; each ball is only moved to the slot with its index.
		for (int b = 0; b < this.balls.size(); b++)
		{
			final Ball ball = this.balls.get(b);
			final Point slot = this.ballSlots.get(b);
			ball.tileX = slot.tileX;
			ball.tileY = slot.tileY;
		}
	}
}
