package de.pelrozo.xcannon.player;

/**
 * One recorded step of a player's turn: the items bought and the cannon fired with its angle and
 * power, as bytes. A cannonIndex of 127 marks the end of the turn.
 */
public final class Loadout {
	public byte balls;
	public byte cannons;
	public byte powders;
	public byte flags;
	public byte headframes;
	public byte cannonIndex;
	public byte angle;
	public byte power;

	public Loadout() {
	}

	public Loadout(Loadout other) {
		this.balls = other.balls;
		this.cannons = other.cannons;
		this.powders = other.powders;
		this.flags = other.flags;
		this.headframes = other.headframes;
		this.cannonIndex = other.cannonIndex;
		this.angle = other.angle;
		this.power = other.power;
	}
}
