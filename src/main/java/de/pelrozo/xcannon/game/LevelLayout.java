/*
 * Draws one level's parameters at construction: world size sets the size range, the level type
 * (chosen at random when set to Random) sets obstacle count and spread, each castle size sets a
 * width, and widths cap tower counts. No setters exist, so getters return the first draw, raw or
 * times 8 for pixels.
 */
package de.pelrozo.xcannon.game;

import static de.pelrozo.xcannon.game.RandomUtil.randomInt;

import de.pelrozo.xcannon.game.GameInfo.LevelType;
import de.pelrozo.xcannon.game.GameInfo.WorldSize;

/**
 * Describes the layout for a level: size, terrain type, spread, castle widths and tower counts
 */
public final class LevelLayout {
	private final int screenWidth, screenHeight;
	private int size;
	private LevelType levelType;
	private int obstacleCount;
	private int spread;
	
	private int towerCountA, towerCountB;
	private int castleWidthA, castleWidthB;
	
	public LevelLayout(int screenWidth, int screenHeight, GameInfo gameInfo) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		
		switch(gameInfo.mWorldSize) {
		case Middle:
		// Middle and unlisted sizes share the default range; randomInt includes both bounds.
		default: size = randomInt(100, 108);break;
		case Big: size = randomInt(120, 130);break;
		case Small: size = randomInt(80, 85);break;
		}
		levelType = gameInfo.mLevelType;
		if(levelType == LevelType.Random) {
			LevelType[] types = LevelType.values();
			// Index 0 of values() is never drawn, since the lower bound is 1.
			levelType = types[randomInt(1, types.length-1)];
		}

		switch(levelType) {
		case SandDesert:
		case RockyDesert:
			// With size 100 this draws 25 to 33 obstacles; the mountain case gives 50 to 60 and
			// grassland 25 to 50.
			obstacleCount = randomInt(size/4, size/3);
			spread = randomInt(100, 150);
			break;
		case RockyMountains:
			obstacleCount = randomInt(size/2, (size*3)/5);
			spread = randomInt(500, 800);
			break;
		case GrassyLand:
		default:
			obstacleCount = randomInt(size/4, size/2);
			spread = randomInt(350, 420);
			break;
		}
		
		for(int i=0;i<2;i++) {
			int width;
			// Runs twice, so mCastleSize needs at least two entries; index 0 sets castle A, index
			// 1 castle B.
			switch(gameInfo.mCastleSize[i]) {
			case Normal:
			default: width = randomInt(20, 25);break;
			case Big: width = randomInt(28, 32);	break;
			case Huge: width = randomInt(34, 36);break;
			}
			if(0 == i) castleWidthA = width;
			else castleWidthB = width;
		}
		
		if(gameInfo.mWorldSize == WorldSize.Small) {
			towerCountA = 2;
			towerCountB = 2;
		}
		else {
			// Tower counts scale with width: width 20 allows 2 to 10 towers, width 36 up to 18.
			towerCountA = randomInt(2, castleWidthA/2);
			towerCountB = randomInt(2, castleWidthB/2);
		}
	}
	
	public final int getSize() {
		return size;
	}
	
	public final int getSizePixels() {
		return size * 8;
	}
	
	public final int getObstacleCount() {
		return obstacleCount;
	}
	
	public final int getTowerAPixels() {
		return towerCountA * 8;
	}

	public final int getTowerBPixels() {
		return towerCountB * 8;
	}
	
	public final int getObstaclePixels() {
		return obstacleCount * 8;
	}
	
	public final int getCastleWidthA() {
		return castleWidthA;
	}
	
	public final int getCastleWidthAPixels() {
		return castleWidthA * 8;
	}

	public final int getCastleWidthB() {
		return castleWidthB;
	}
	
	public final int getCastleWidthBPixels() {
		return castleWidthB * 8;
	}

	public final int getScreenWidth() { return screenWidth;}
	public final int getScreenHeight() { return screenHeight;}
	
	public final LevelType getLevelType() { return levelType;}
	public final int getSpread() { return spread;}
}
