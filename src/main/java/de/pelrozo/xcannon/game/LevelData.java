/*
 * Result of one generate call: height profile, terrain grid, both castles, their pixel masks and
 * the generator.
 */
package de.pelrozo.xcannon.game;

public class LevelData {
	public int[] heights;
	public BitGrid terrain;
	public Castle leftCastle;
	public Castle rightCastle;
	public BitGrid leftMask;
	public BitGrid rightMask;
	final LevelGenerator generator;
	public LevelData(LevelGenerator generator) {
		this.generator = generator;
	}
}
