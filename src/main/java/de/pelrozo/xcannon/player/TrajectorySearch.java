/*
 * Simulates one projectile step by step over a height map and reports the closest squared distance
 * its path reached to a target and where it stopped.
 */
package de.pelrozo.xcannon.player;

import de.pelrozo.xcannon.game.Point;
import de.pelrozo.xcannon.game.Projectile;

public abstract class TrajectorySearch {

  /**
   * Stops once x leaves the map or the shot falls to within 16 above the land at its column;
   * minDistance stays MAX_VALUE if the first step already leaves the map.
   */
  static ShotResult traceShot(int[] land, Point cannon, Point target, int angle, int force, boolean plus_side, int wind) {
    ShotResult res = new ShotResult();
    res.cannonX = cannon.tileX;
    res.cannonY = cannon.tileY;
    res.force = force;
    res.angle = angle;
    res.minDistance = Integer.MAX_VALUE;

    Projectile shot = new Projectile(cannon, angle, force, plus_side);
    boolean stop = false;
    while (!stop) {
      shot.step(400, wind);
      int x = shot.getX();

      if (x <= 0 || x >= land.length - 2) {
        stop = true;
      } else {
        int y = shot.getY();
        // squared distance to the target
        int near = (x - target.tileX) * (x - target.tileX) + (y - target.tileY) * (y - target.tileY);
        if (near < res.minDistance) {
          res.minDistance = near;
        }
        if (y <= land[x] + 16) {
          stop = true;
        }
      }
    }
    res.endX = shot.getX();
    res.endY = shot.getY();
    return res;
  }
}
