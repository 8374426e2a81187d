/*
 * Serializable bundle of the settings that start one game, with a default for each; the copy
 * constructor and set copy every field from another instance.
 */
package de.pelrozo.xcannon.game;

import java.io.Serializable;

public class GameInfo implements Serializable
{
	/**
	 * Fixed, so serialized instances stay readable while their fields stay compatible.
	 */
	private static final long serialVersionUID = -1490643251997284538L;

	public String mPlayer1Name;
	public String mPlayer2Name;

	/**
	 * Stays Invalid until a caller chooses a type.
	 */
	public Type mType = Type.Invalid;
	public long mRandomSeed = 0;
	public int mShotsPerTurn = 1;
	public WorldSize mWorldSize = WorldSize.Middle;
	public AILevel mAILevel = AILevel.Normal;
	public LevelType mLevelType = LevelType.Random;
	public CastleSize[] mCastleSize = new CastleSize[]{ CastleSize.Normal, CastleSize.Normal };
	public boolean mTrajectoryHelp = false;

	public GameInfo()
	{
	}

	public GameInfo(final GameInfo other)
	{
		set(other);
	}

	public void set(final GameInfo other)
	{
		this.mType = other.mType;
		this.mRandomSeed = other.mRandomSeed;
		this.mWorldSize = other.mWorldSize;
		this.mAILevel = other.mAILevel;
		this.mPlayer1Name = other.mPlayer1Name;
		this.mPlayer2Name = other.mPlayer2Name;
		this.mLevelType = other.mLevelType;
		// Copies the array reference, so both objects then share one castle-size array, and
		// changing an element through one changes the other.
		this.mCastleSize = other.mCastleSize;
		this.mTrajectoryHelp = other.mTrajectoryHelp;
		this.mShotsPerTurn = other.mShotsPerTurn;
	}

	/**
	 * The kind of game. Invalid starts nothing.
	 */
	public enum Type { Invalid, SinglePlayer, TwoPlayer, Online, OnlineJoin }

	/**
	 * The ordinal indexes R.array.worldsize.
	 */
	public enum WorldSize { Small, Middle, Big }

	/**
	 * The ordinal indexes R.array.ailevel.
	 */
	public enum AILevel { Easy, Normal, Hard }

	/**
	 * Random must stay at index 0: LevelLayout picks a random one of the others.
	 */
	public enum LevelType { Random, GrassyLand, SandDesert, RockyDesert, RockyMountains }

	public enum CastleSize { Normal, Big, Huge }
}
