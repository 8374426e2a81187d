/*
 * Flag pole position; Castle sets lowered on a hit and clears it when the flag is bought.
 */
package de.pelrozo.xcannon.game;

public final class Flag extends Point {
	public boolean lowered = false;
}
