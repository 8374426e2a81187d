/*
 * Unit tests of the game rules on a hand-built Battle: castle buying, income and its cap, cannon
 * clamping, projectile physics, turn changes and hits. castle() fills a grid with slot values and
 * places one cannon and the king. world() builds a 400-wide flat map with a castle at each end by
 * writing Battle's fields from an anonymous subclass, and records listener events in turns. fly()
 * steps a battle at most 1000 times while it is busy.
 */
package de.pelrozo.xcannon.game;

import static de.pelrozo.xcannon.game.Castle.Buyable.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Holds the listener events in order, as "from>to" and "won by n"; JUnit makes a new instance
     * for each test, so each list starts empty.
     */
    private final List<String> turns = new ArrayList<>();

    /** 12 by 6 blocks at x on ground 40: 2 ball and 2 powder slots, 24 coin slots, one cannon, the king. */
    private static Castle castle(int x, boolean mirrored) {
        // The grid is indexed [row][column], and loadLevel runs only after it is filled, so the
        // castle takes its slots from these values.
        Castle c = new Castle(new Point(x, 40), 12, 6, mirrored);
        int[][] g = c.getGrid();
        g[1][0] = g[1][2] = 5;
        g[1][4] = g[1][6] = 4;
        for (int i = 0; i < 12; i++) g[4][i] = g[5][i] = 6;
        c.getCannons().add(new Cannon(new Point(x + 72, 88), new Point(x + 84, 97)));
        c.king.tileX = x + 72;
        c.king.tileY = 48;
        c.loadLevel();
        return c;
    }

    /** 400 wide, flat ground 40 high, a castle at each end with a solid mask. */
    private Battle world(int turnLength) {
        return new Battle(turnLength, new BattleListener() {
            public void onIdle() {}
            public void onGameWon(int winner) { turns.add("won by " + winner); }
            public void onTurnChanged(int from, int to) { turns.add(from + ">" + to); }
            public void onShotFired() {}
        }) {{
            heights = new int[400];
            terrain = new BitGrid(400, 200);
            for (int x = 0; x < 400; x++) terrain.fillColumn(x, heights[x] = 40);
            castles[0] = castle(0, false);
            castles[1] = castle(304, true);
            for (int i = 0; i < 2; i++) {
                castleMasks[i] = new BitGrid(96, 48);
                // One fillBlock every 8 pixels covers the 96 by 48 mask as 12 by 6 blocks,
                // matching the castle's grid.
                for (int x = 0; x < 96; x += 8) for (int y = 0; y < 48; y += 8) castleMasks[i].fillBlock(x, y);
            }
        }};
    }

    private static int count(BitGrid g) {
        int n = 0;
        for (int x = 0; x < g.getWidth(); x++) for (int y = 0; y < g.getHeight(); y++) if (g.get(x, y)) n++;
        return n;
    }

    private static void fly(Battle b) {
        for (int i = 0; i < 1000 && b.isBusy(); i++) b.update();
    }

    @Test
    public void castleSellsOnlyWhatItLacksAtItsPricesAndEarnsItsIncome() {
        Castle c = castle(0, false);
        // A full treasury: 225 gold needing 3.75 coins puts a coin at 60 gold, and 24 coin slots
        // times 60 give 1440.
        assertEquals(1440, c.getGold());
        assertEquals(200, c.getFunds());
        // At the start only the headframe is missing, so it alone can be bought.
        for (Castle.Buyable b : Castle.Buyable.values()) assertEquals(b.toString(), b == Headframe, c.canBuy(b));
        assertEquals(150 - 30 - 10, c.getIncome());          // upkeep of one cannon and a standing flag

        c.getCannons().get(0).setPower(100);
        // recallCannon spends powder equal to the cannon's power, so 100 of the 200 funds go.
        assertTrue(c.recallCannon(0));                       // a shot: a ball and 100 powder spent
        assertEquals(100, c.getFunds());
        c.flag.lowered = true;                               // the flag is shot down
        c.getCannons().get(0).markFired();                   // and the cannon lost
        assertEquals(150, c.getIncome());
        // Indexed by ordinal, so the prices must follow the enum's declaration order.
        int[] price = {300, 100, 65, 50, 700};               // Cannon, Flag, Powder, Balls, Headframe
        for (Castle.Buyable b : Castle.Buyable.values()) {
            int gold = c.getGold();
            assertTrue(b.toString(), c.canBuy(b));
            // Buying all five costs 300 + 100 + 65 + 50 + 700 = 1215, leaving 1440 - 1215 = 225
            // gold.
            c.buy(b);
            assertEquals(b.toString(), gold - price[b.ordinal()], c.getGold());
            assertFalse(b.toString(), c.canBuy(b));
        }
        assertEquals(2, c.getBalls().size());
        assertEquals(200, c.getFunds());
        assertFalse(c.getCannons().get(0).isFired());
        assertEquals(4, c.getCoins().size());                // 225 gold: coins round up (3.75)
        c.collectIncome();
        // With the cannon back and the flag up, income is 150 - 30 - 10 = 110 again.
        assertEquals(225 + 110, c.getGold());
        // Twenty collections would add 2200, but gold stops at the 1440 cap.
        for (int i = 0; i < 20; i++) c.collectIncome();
        assertEquals(1440, c.getGold());                     // capped at the treasury's size
        c.loadLevel();                                       // re-read: a ball a slot, not more
        assertEquals(2, c.getBalls().size());
    }

    @Test
    public void cannonClampsPowerAndAngle() {
        Cannon c = new Cannon(new Point(), new Point());
        c.setPower(5);
        c.setAngle(-3);
        assertEquals(20, c.getPower());
        assertEquals(0, c.getAngle());
        c.setPower(150);
        c.setAngle(91);
        assertEquals(100, c.getPower());
        assertEquals(90, c.getAngle());
    }

    @Test
    public void projectileFallsAndDriftsWithTheWind() {
        Projectile p = new Projectile(new Point(100, 100), 0, 50, false);
        // Speed is 7 times power: power 50 gives 350, all of it horizontal at angle 0.
        assertEquals(350, p.getVelocityX(), 0.001);
        assertEquals(0, p.getVelocityY(), 0.001);
        p.step(34, 57);                                      // wind blowing right
        assertEquals(111, p.getX());                         // moved 350 * 0.034
        // The first step argument acts as milliseconds, a factor of 0.034 here: wind 57 adds 57 *
        // 0.034 to vx, and gravity takes 400 * 0.034 = 13.6 from vy.
        assertEquals(350 + 57 * 0.034, p.getVelocityX(), 0.001);
        assertEquals(-13.6, p.getVelocityY(), 0.001);
        p.step(34, -57);
        assertEquals(350, p.getVelocityX(), 0.001);
        // The boolean mirrors the shot: vx changes sign, while vy, upward at angle 60, keeps its
        // sign.
        Projectile left = new Projectile(new Point(100, 100), 60, 50, true);
        assertTrue(left.getVelocityX() < 0 && left.getVelocityY() > 0);
        assertEquals(new Projectile(new Point(), 60, 50, false).getVelocityX(), -left.getVelocityX(), 0.001);
        assertTrue(new Projectile(new Point(), 0, 10, false).isSlowerThan(120)); // speed 70
        assertFalse(p.isSlowerThan(120));
    }

    @Test
    public void theSideChangesAfterItsShotsAndTheTakerCollects() {
        // With turnLength 2 a side fires twice before the change; each landing reports, 0>0 first,
        // and the turn number counts the shots.
        Battle b = world(2);
        Castle next = b.getCastle(1);
        next.buy(Headframe);
        int gold = next.getGold();
        b.getCastle(0).getCannons().get(0).setPower(100);
        assertTrue(b.fire(0));
        fly(b);                                              // the ball leaves the map
        assertEquals(0, b.getActiveIndex());
        assertTrue(b.fire(0));
        fly(b);
        assertEquals(1, b.getActiveIndex());
        assertEquals(List.of("0>0", "0>1"), turns);
        assertEquals(2, b.getTurnNumber());
        assertEquals(gold + next.getIncome(), next.getGold());
        for (int i = 0; i < 40; i++) b.update();             // at rest the turn does not advance again
        assertEquals(2, b.getTurnNumber());
        b.getCastle(0).king.mark();                          // a hit king: the idle after a shot ends the game
        assertTrue(b.fire(0));
        fly(b);
        assertEquals("won by 1", turns.get(2));
        assertEquals(2, b.getTurnNumber());
        b.endTurn();                                         // ending a turn forces the change
        assertEquals(0, b.getActiveIndex());
    }

    @Test
    public void ballsCarveTerrainAndCastleAndHitWhatTheyMeet() {
        Battle b = world(1);
        int ground = count(b.terrain), wall = count(b.castleMasks[1]);
        // The projectile field is set directly, and fly then steps until the battle rests.
        b.projectile = new Projectile(new Point(200, 70), 0, 30, false);
        fly(b);                                              // falls into the open ground
        assertTrue(count(b.terrain) < ground);
        b.projectile = new Projectile(new Point(336, 120), 90, 20, true);
        fly(b);                                              // falls onto the castle
        assertTrue(count(b.castleMasks[1]) < wall);

        Castle c = castle(0, false);
        EffectFactory fx = b.getEffects();
        // A standalone castle at x 0, whose king is at (72, 48) and whose cannon spans (72, 88) to
        // (84, 97), so these points land on them; at angle 90 and power 100, vy is 700, and a king
        // hit leaves 0.9 of it, 630.
        Projectile p = new Projectile(new Point(80, 56), 90, 100, false);
        assertTrue(c.handleHit(p, fx));                      // the king: marked, the ball slowed
        assertTrue(c.king.isMarked());
        assertEquals(630, p.getVelocityY(), 0.001);
        p = new Projectile(new Point(80, 96), 90, 100, false);
        assertTrue(c.handleHit(p, fx));                      // a cannon: lost, the ball stopped
        assertTrue(c.getCannons().get(0).isFired());
        assertEquals(0, p.getSpeed(), 0);
        assertTrue(c.handleHit(new Projectile(new Point(36, 52), 90, 100, false), fx));
        assertEquals(100, c.getFunds());                     // a soldier and its powder blown up
        assertTrue(c.handleHit(new Projectile(new Point(4, 52), 90, 100, false), fx));
        assertEquals(1, c.getBalls().size());
        // x 200 lies outside the castle's 96 columns, so nothing is met and handleHit returns
        // false.
        assertFalse(c.handleHit(new Projectile(new Point(200, 52), 90, 100, false), fx));
    }
}
