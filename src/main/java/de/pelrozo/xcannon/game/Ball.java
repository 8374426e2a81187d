/*
 * Cannonball marker; Castle sets its inherited position to a ball slot.
 */
package de.pelrozo.xcannon.game;

public final class Ball extends Point
{
}
