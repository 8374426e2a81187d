/*
 * Stores a width-by-height grid of flags in one BitSet, row by row, so cell (x,y) is bit
 * width*y+x; with width 10, cell (3,2) is bit 23.
 */
package de.pelrozo.xcannon.game;

import java.util.BitSet;

public final class BitGrid
{
	private final BitSet bits;
	private final int width, height;

	public BitGrid(int width, int height)
	{
		this.width  = width;
		this.height = height;
		
		this.bits = new BitSet(width * height);
	}

	public final int getWidth()
	{
		return this.width;
	}

	public final boolean get(final int x, final int y)
	{
		return this.bits.get(this.width * y + x);
	}

	public final int getHeight() {
		return this.height;
	}

	public final void clear(int x, int y) {
		this.bits.clear(this.width * y + x);
	}

	/**
	 * Sets every cell in column x from row 0 down to row y inclusive.
	 */
	public final void fillColumn(int x, int y)
	{
		for (int yy = 0; yy <= y; yy++) this.bits.set(this.width * yy + x);
	}

	/**
	 * Sets the 8x8 square whose top-left cell is (x,y), with one range set per row.
	 */
	public final void fillBlock(int x, int y)
	{
		for (int yy = y; yy < y + 8; yy++) this.bits.set(this.width * yy + x, this.width * yy + x + 8);
	}
}
