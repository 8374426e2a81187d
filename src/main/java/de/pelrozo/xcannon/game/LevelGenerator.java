/*
 * Builds a random level. generate fills a pixel height profile by recursive midpoint displacement
 * between anchors from LevelLayout and turns it into a terrain grid. It then builds two castles on
 * tile grids, derives pixel masks from them and places each headframe in a low spot. It retries up
 * to 10 times until both castles pass minimum checks and returns null if none do. Apart from the
 * random source, the helpers keep no state between calls.
 */
package de.pelrozo.xcannon.game;

import java.util.ArrayList;

public abstract class LevelGenerator {


	/**
	 * Writes tile codes into the castle grid in a fixed order. Later steps overwrite earlier ones:
	 * the wall-base pass turns cells that have an empty cell at y+1 into 2, including alcove
	 * cells. The castle height is 4/5 to 5/5 of the width, plus 4.
	 */
	private static Castle buildCastle(
			Point origin, int width, boolean mirrored) {
		int height = RandomUtil.randomInt(4 * width / 5, 5 * width / 5) + 4;

		Castle castle = new Castle(origin, width, height, mirrored);
		// Rows below hPivot are filled with 1; for height 20 it falls in 10..14.
		int hPivot = RandomUtil.randomInt(height - height / 2, height - height / 3);

		// Fill dirt
		for (int x = 0; x < width; x++)
			for (int y = 0; y < hPivot; y++)
				castle.getGrid()[y][x] = 1;

		// Poke a hole
		int holeWidth = RandomUtil.randomInt(width / 3, 3 * width / 4);
		int holeHeight = RandomUtil.randomInt(1 * hPivot / 8, hPivot / 4);
		int holeStart = RandomUtil.randomInt(0, width - holeWidth);

		// Clears holeHeight rows counting down from row hPivot, e.g. hPivot 12 and holeHeight 2
		// clear rows 12 and 11.
		int holeY = hPivot;
		for (int x = holeStart; x < holeStart + holeWidth; x++) {
			for (int y = hPivot; (y > holeY - holeHeight); y--)
				castle.getGrid()[y][x] = 0;
		}

		// Place cannons
		int clen = 9;
		// One cannon per 9 columns, at least one; width 30 gives three, each drawn inside its own
		// 9-column slot.
		int ncannon = Math.max(1, width / clen);
		for (int i = 0; i < ncannon; i++) {
			int cw = RandomUtil.randomInt(3, 5);
			int cx = RandomUtil.randomInt(i * clen, (i + 1) * clen - cw - 1);
			int cpx0 = cx;
			int cpx1 = cx + cw;
			int clevel = castle.getHeight();
			// Clamped so the spike row clevel stays below the top row.
			clevel = RandomUtil.randomInt(clevel * 3 / 4, clevel - 1);
			if (clevel > castle.getHeight() - 2)
				clevel = castle.getHeight() - 2;

			// Fill dirt around
			for (int y = 0; y < clevel; y++)
				for (int x = cpx0; x <= cpx1; x++)
					castle.getGrid()[y][x] = 1;

			// Spike it
			for (int x = cpx0; x <= cpx1; x++)
				castle.getGrid()[clevel][x] = 2;

			// Tile coordinates become pixels at 8 per tile from the castle origin; the tip sits 12
			// right and 9 up in y from the base.
			int ax = castle.getOrigin().tileX + RandomUtil.randomInt(cpx0, cpx1 - 3 - 1) * 8;
			int ay = clevel * 8 + castle.getOrigin().tileY;
			Point base = new Point(ax, ay);
			Point tip = new Point(ax + 12, ay + 9);
			Cannon cannon = new Cannon(base, tip);
			castle.getCannons().add(cannon);
		}

		int kix = width / 2 - 1 + RandomUtil.randomInt(-2, 2);
		int kiy = 5;
		int kpw = 2;
		int kph = 4;

		// Wall in the king's alcove
		int padh = kph + 2;
		// Walls columns kix-1..kix+3 over rows 5..11; the loop below then sets the interior,
		// columns kix..kix+2 and rows 6..9, to 3.
		for (int x = kix - 1; x <= kix + kpw + 1; x++)
			for (int y = kiy; y <= kiy + padh; y++)
				castle.getGrid()[y][x] = 1;

		// Dig alcove to hide king
		for (int x = kix; x <= kix + kpw; x++)
			for (int y = kiy + 1; y <= kiy + kph; y++)
				castle.getGrid()[y][x] = 3;

		Point kingPoint = castle.toWorld(new Point(kix, kiy + 1));
		castle.king.tileX = kingPoint.tileX;
		castle.king.tileY = kingPoint.tileY;

		// Locate all wallBase points
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height - 1; y++) {
				if (castle.getGrid()[y][x] != 0 &&
						castle.getGrid()[y + 1][x] == 0)
					castle.getGrid()[y][x] = 2;
			}
		}

		int regionSize = width * 2 / 3;

		int sizeJitter = 4;
		// Three regions, of codes 4, 5 and 6; the second and third sizes get up to 4 extra tiles.
		floodRegion(castle, regionSize, 4);

		floodRegion(
				castle,
				regionSize + RandomUtil.randomInt(0, sizeJitter),
				5);

		int coinRegionSize = width * 2 / 3;
		floodRegion(
				castle,
				coinRegionSize + RandomUtil.randomInt(0, sizeJitter),
				6);

		// Swaps columns so the grid reads right to left, then moves the king and cannon tips by cx
		// - (x + 12 - cx) - 12. For example, cx 100 and king x 60 give 100 - (72 - 100) - 12 =
		// 116. Each base is put 12 left of its tip.
		if (mirrored) {
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width / 2; x++) {
					int tile = castle.getGrid()[y][x];
					castle.getGrid()[y][x] =
							castle.getGrid()[y][width - x - 1];
					castle.getGrid()[y][(width - x - 1)] =
							tile;
				}
			}

			int ox = castle.getOrigin().tileX;
			int cx = castle.getPixelWidth() / 2 + ox;
			int rx = castle.king.tileX + 12;
			castle.king.tileX = cx - (rx - cx) - 12;

			for (Cannon cannon : castle.getCannons()) {
				rx = cannon.getTip().tileX;
				cannon.getTip().tileX = cx - (rx - cx) - 12;
				cannon.getBase().tileX = cannon.getTip().tileX - 12;
			}
		}

		ArrayList<Point> flagPads = new ArrayList<Point>();
		int[][] grid = castle.getGrid();
		// A pad is an interior non-empty cell with an empty cell at y+1 and an empty cell on at
		// least one side. If none is found, (0,0) stands in so get(0) cannot fail, and the pad
		// with the largest y is used.
		for (int y = 1; y < height - 1; y++) {
			for (int x = 1; x < width - 1; x++) {
				boolean isPad;
				isPad = grid[y][x] != 0;
				isPad = isPad && (grid[y + 1][x] == 0);
				isPad = isPad && ((grid[y][x - 1] == 0) ||
						(grid[y][x + 1] == 0));

				if (isPad) {
					Point pad = castle.toWorld(
							new Point(x, y));
					flagPads.add(pad);
				}
			}
		}
		if (flagPads.isEmpty())
			flagPads.add(new Point(0, 0));
		Point highestPad = flagPads.get(0);
		// Pick the highest flag pad
		for (Point p : flagPads) {
			if (p.tileY > highestPad.tileY)
				highestPad = p;
		}
		castle.flag.tileX = highestPad.tileX;
		castle.flag.tileY = highestPad.tileY;

		castle.loadLevel();
		return castle;
	}

	/**
	 * Each tile at (x,y) fills a block at pixel corner (8x, 8y): code 1 always, code 2 only in
	 * even columns, and every other code leaves it empty.
	 */
	private static BitGrid makeTerrainMask(Castle castle) {
		int width = castle.getWidth();
		int height = castle.getHeight();
		BitGrid castleMask = new BitGrid(
				castle.getPixelWidth(),
				castle.getPixelHeight());
		for (int y = 0; y < height; y++) {
			int ty = y * 8;
			for (int x = 0; x < width; x++) {
				int tx = x * 8;
				int tile = castle.getGrid()[y][x];
				// Tile 1 is solid, tile 2 only fills every other column
				switch (tile) {
					case 1:
						castleMask.fillBlock(tx, ty);
						break;
					case 2:
						if (x % 2 == 0)
							castleMask.fillBlock(tx, ty);
						break;
					default:
						break;
				}
			}
		}
		return castleMask;
	}

	/**
	 * Chooses a random 32-pixel window start in start..end-32 and returns that start x with the
	 * smallest height inside the window.
	 */
	private static Point findLowest(int[] heights, int start, int end) {
		Point lowestPoint = new Point();
		int minx;
		minx = RandomUtil.randomInt(start, end - 32);
		int lowest = Integer.MAX_VALUE;
		for (int x = minx; x < minx + 32; x++) {
			if (heights[x] < lowest)
				lowest = heights[x];
		}
		lowestPoint.tileX = minx;
		lowestPoint.tileY = lowest;
		return lowestPoint;
	}

	/**
	 * Sets the midpoint to the endpoint average plus a random offset in ±width*dispRange/1000,
	 * then recurses on both halves until the endpoints are adjacent. Width 100 with range 60 gives
	 * ±6; range 0 gives min and max 0, which is widened to 0..1.
	 */
	private void displaceMidpoint(
			int point0,
			int point1,
			int dispRange,
			int[] heights) {
		if (point1 <= point0 + 1)
			return;

		int midpoint = (point0 + point1) / 2;
		int height = (heights[point0] + heights[point1]) / 2;
		int dispWidth = point1 - point0;
		int minDisp = ((-dispWidth * dispRange) / 1000);
		int maxDisp = ((dispWidth * dispRange) / 1000);

		if (maxDisp <= minDisp)
			maxDisp = minDisp + 1;

		int disp = RandomUtil.randomInt(minDisp, maxDisp);

		heights[midpoint] = height + disp;

		displaceMidpoint(point0, midpoint, dispRange, heights);
		displaceMidpoint(midpoint, point1, dispRange, heights);
	}

	/**
	 * Tries 20 random seeds, then every interior tile from row height-2 down to 5. From a solid
	 * seed with 8 solid neighbours, a region of code type grows row by row, up to line/3 each
	 * side, only onto tiles whose neighbours are solid or already type. It is kept once it reaches
	 * regionSize tiles; otherwise it is undone.
	 */
	private static void floodRegion(Castle castle, int regionSize, int type) {
		int[][] grid = castle.getGrid();
		int height = castle.getHeight();
		int width = castle.getWidth();
		Point[] scan = new Point[] {
			new Point(-1, 0),
			new Point(1, 0),
			new Point(0, 1),
			new Point(0, -1),

			new Point(-1, 1),
			new Point(-1, -1),
			new Point(1, -1),
			new Point(1, 1)
		};

		ArrayList<Point> seeds = new ArrayList<Point>();
		for (int s = 0; s < 20; s++) {
			// Twenty random seeds from the lower half are tried first, before the ordered sweep.
			int x = RandomUtil.randomInt(2, width - 2);
			int y = RandomUtil.randomInt(height / 2, height - 2);
			seeds.add(new Point(x, y));
		}
		for (int y = height - 2; y > 4; y--)
			for (int x = 2; x < width - 2; x++)
				seeds.add(new Point(x, y));

		for (int i = 0; i < seeds.size(); i++) {
			Point p = new Point();
			int y = seeds.get(i).tileY;
			int x = seeds.get(i).tileX;
			// Make sure some spot is bounded on all sides
			if (grid[y][x] != 1)
				continue;
			boolean allbound = true;
			for (Point s : scan) {
				if (grid[s.tileY + y][s.tileX + x] !=
						1) {
					allbound = false;
					break;
				}
			}
			if (allbound) {

				p.tileX = x;
				p.tileY = y;
				int line = regionSize;

				ArrayList<Point> undo =
					new ArrayList<Point>();
				int span = 0;

				for (y = p.tileY; (span < line) && y < height; y++) {
					int rowStart = span;
					// Spread left
					for (int l = 0; l < line / 3; l++) {
						x = p.tileX - l;
						if (x <= 0)
							break;
						if (span < line &&
								grid[y][x] == 1) {
							boolean cont = false;
							for (Point s : scan) {
								int sx = s.tileX + x;
								int sy = s.tileY + y;
								if (grid[sy][sx] !=
										1 &&
									grid[sy][sx] != type) {
									cont = true;
									break;
								}
							}
							if (cont)
								break;
							grid[y][x] = type;
							undo.add(new Point(x, y));
							span++;
						} else {
							break;
						}
					}
					// Spread right
					for (int r = 1; r < line / 3; r++) {
						x = p.tileX + r;
						if (x > width - 2)
							break;
						if (span < line &&
								grid[y][x] == 1) {
							boolean cont = false;
							for (Point s : scan) {
								int sx = s.tileX + x;
								int sy = s.tileY + y;
								if (grid[sy][sx] !=
										1 &&
									grid[sy][sx] != type) {
									cont = true;
									break;
								}
							}
							if (cont)
								break;
							grid[y][x] = type;
							undo.add(new Point(x, y));
							span++;
						} else {
							break;
						}
					}
					// A row that added nothing ends the growth early.
					if (span == rowStart) {
						break;
					}
				}

				// A region that reaches regionSize ends the seed loop, so each call keeps at most
				// one region.
				if (span >= line) {
					break;
				}

				// Undo partial fills
				for (Point u : undo) {
					grid[u.tileY][u.tileX] = 1;
				}
			}
		}
	}

	public LevelData generate(LevelLayout def) {
		final int TRIES = 10;
		for (int tries = 0; tries < TRIES; tries++) {
			int size = def.getSizePixels();
			int[] heights = new int[size];
			int middleX = size / 2;

			int leftCastleEndX = def.getCastleWidthAPixels();
			int rightCastleStartX = size - def.getCastleWidthBPixels();

			// Base height of interpolation
			heights[leftCastleEndX] = heights[0] = def.getTowerAPixels();
			final int NORMAL_DISP = 60;
			displaceMidpoint(
				0,
				leftCastleEndX,
				NORMAL_DISP,
				heights);

			heights[size - 1] = heights[rightCastleStartX] = def.getTowerBPixels();
			displaceMidpoint(
				rightCastleStartX,
				size - 1,
				NORMAL_DISP,
				heights);

			heights[middleX] = def.getObstaclePixels();

			displaceMidpoint(leftCastleEndX,
					middleX,
					def.getSpread(),
					heights);

			displaceMidpoint(middleX,
					rightCastleStartX,
					400,
					heights);

			// Holds the tallest height plus one, so the tallest column fits in the grid.
			int maxHeight = 0;
			for (int i = 0, n = heights.length; i < n; i++) {
				if (heights[i] + 1 > maxHeight)
					maxHeight = heights[i] + 1;
			}

			BitGrid terrain =
					new BitGrid(
							heights.length,
							maxHeight);

			// Dig from heights to ground
			for (int x = 0, n = heights.length; x < n; x++) {
				terrain.fillColumn(x, heights[x]);
			}

			// Each castle origin is 32 pixels below the height at its outer edge.
			Castle leftCastle =
				buildCastle(
					new Point(
						0,
						heights[0] - 32),
					def.getCastleWidthA(),
					false);
			Castle rightCastle =
				buildCastle(
					new Point(
							def.getSizePixels() - def.getCastleWidthBPixels(),
						heights[heights.length - 1] - 32),
					def.getCastleWidthB(),
					true);

			BitGrid leftBitGrid =
					makeTerrainMask(leftCastle);
			BitGrid rightBitGrid =
					makeTerrainMask(rightCastle);

			Point lp = findLowest(
					heights,
					def.getCastleWidthAPixels(),
					def.getSizePixels() / 2);

			Point rp = findLowest(
					heights,
					def.getSizePixels() / 2,
					def.getSizePixels() -
							def.getCastleWidthBPixels());

			leftCastle.headframe.tileX =
				lp.tileX;
			leftCastle.headframe.tileY =
				lp.tileY;
			rightCastle.headframe.tileX =
				rp.tileX;
			rightCastle.headframe.tileY =
				rp.tileY;

			final int minGold = 240;

			// Layouts where either castle has fewer than 2 ball slots or soldiers, no cannon, or
			// under 240 max gold are rejected and rebuilt from scratch.
			if (leftCastle.getBallSlotCount() < 2 ||
					rightCastle.getBallSlotCount() < 2 ||
					leftCastle.getCannons().size() <= 0 ||
					rightCastle.getCannons().size() <= 0 ||
					leftCastle.getMaxGold() < minGold ||
					rightCastle.getMaxGold() < minGold ||
					leftCastle.getSoldiers().size() < 2 ||
					rightCastle.getSoldiers().size() < 2
				) {
				continue;
			}

			LevelData data = new LevelData(this);
			data.heights = heights;
			data.terrain = terrain;
			data.leftCastle = leftCastle;
			data.rightCastle = rightCastle;
			data.leftMask = leftBitGrid;
			data.rightMask = rightBitGrid;
			return data;
		}

		// All 10 tries were rejected.
		return null;
	}
}
