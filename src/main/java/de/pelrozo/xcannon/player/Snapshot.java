package de.pelrozo.xcannon.player;

/**
 * A player's treasury figures at one moment, filled by Player.buildSnapshot: the gold held and
 * the parts of the income per turn.
 */
public final class Snapshot {
	final Player player;

	public int value;
	public int taxIncome;
	public int headframeIncome;
	public int cannonCost;
	public int flagCost;
	public int income;

	Snapshot(Player player) {
		this.player = player;
	}
}
