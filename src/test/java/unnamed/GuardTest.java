/*
 * Builds small levels with Maps.load, runs frames through Phone, and checks when guards become
 * alerted, how they pursue, the restart after the hero dies, and which actors a bomb blast kills.
 * Each test returns early when Phone.in yields null.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

// Guards and the bomb, as a loaded level runs them.
public class GuardTest {
    /**
     * The hero actor: id 0, kind 1, at row 0 column 0, flagged SEEN.
     */
    static final int[] HERO = {0, 1, 0, 0, Maps.SEEN};

    /**
     * In every test here the guard under test has id 1.
     */
    static Creature guard(Level l) {
        return l.findActorById(1);
    }

    @Test
    public void guardsSeeAlongClearLinesOnly() throws Throwable {
        Phone p = Phone.in(null, this, "guardsSeeAlongClearLinesOnly");
        if (p == null) return;
        // A kind-16 guard four tiles east on an open row is alerted within two frames and walks
        // toward column 0.
        Level l = Maps.load(p.game, new String[] {"......"}, HERO, new int[][] {{1, 16, 0, 4, Maps.SOLID}}, null);
        p.frames(2);
        assertTrue(guard(l).alerted);
        assertTrue("he comes for the hero", guard(l).tileY < 4);
        // The same row, now with a kind-3 thin wall at column 2 between them.
        l = Maps.load(p.game, new String[] {"......"}, HERO, new int[][] {{1, 16, 0, 4, Maps.SOLID}, {2, 3, 0, 2, Maps.SOLID | 16}}, null);
        p.frames(10);
        assertFalse("not through a wall", guard(l).alerted);
        // '#' at column 2 is a wall tile in Maps.TILES.
        l = Maps.load(p.game, new String[] {"..#...."}, HERO, new int[][] {{1, 16, 0, 4, Maps.SOLID}}, null);
        p.frames(10);
        assertFalse("not through a wall tile", guard(l).alerted);
        // The guard is placed six tiles away instead of four.
        l = Maps.load(p.game, new String[] {"......."}, HERO, new int[][] {{1, 16, 0, 6, Maps.SOLID}}, null);
        p.frames(10);
        assertFalse("not beyond his sight", guard(l).alerted);
    }

    @Test
    public void guardChasesAroundWallsHitsAndTheLevelRestarts() throws Throwable {
        Phone p = Phone.in(null, this, "guardChasesAroundWallsHitsAndTheLevelRestarts");
        if (p == null) return;
        // The patrol script is a value of type 16 holding the ints 0, 2, 2, 2.
        byte[] patrol = Maps.value(1, 16, new int[] {0, 2, 2, 2});
        // Walls fill columns 1 to 3 of the middle row. The hero is at (0,4) and the guard at
        // (2,2), so the guard's way to the hero goes around the walls.
        Level l = Maps.load(p.game, new String[] {".....", ".###.", "....."}, new int[] {0, 1, 0, 4, Maps.SEEN},
                new int[][] {{1, 16, 2, 2, Maps.SOLID}}, new byte[][] {patrol});
        Creature g = guard(l);
        for (int i = 0; i < 200 && !l.hero.isDead(); i++) {
            p.frames(1);
            // Each frame the guard must stand on a tile that is not solid.
            assertFalse(l.tileSolid[g.tileX][g.tileY]);
        }
        assertTrue(g.alerted);
        // He ends orthogonally next to the hero, at a Manhattan distance of 1.
        assertEquals(1, Math.abs(g.tileX - l.hero.tileX) + Math.abs(g.tileY - l.hero.tileY));
        assertTrue(l.hero.isDead());
        p.frames(20);
        // Death leads to state 53; fire (-5) restarts into state 50, with hero and guard back at
        // their start and the guard calm.
        assertEquals(53, p.view.state);
        p.press(-5);
        assertEquals(50, p.view.state);
        assertFalse(l.hero.isDead());
        assertEquals(4, l.hero.tileY);
        assertEquals(2, g.tileX);
        assertFalse(g.alerted);
    }

    @Test
    public void bombBlastsThreeByThreeBehindWalls() throws Throwable {
        Phone p = Phone.in(null, this, "bombBlastsThreeByThreeBehindWalls");
        if (p == null) return;
        String row = ".......";
        // A 7x7 floor with the hero at (3,3). Guards at (2,2) and (4,2) are inside the 3x3 blast.
        // The kind-18 guard at (3,4) is behind the thin wall at (3,3), and kind 21 waits at (6,0).
        Level l = Maps.load(p.game, new String[] {row, row, row, row, row, row, row}, new int[] {0, 1, 3, 3, Maps.SEEN},
                new int[][] {{1, 18, 2, 2, Maps.SOLID}, {2, 16, 4, 2, Maps.SOLID}, {3, 18, 3, 4, Maps.SOLID},
                        {4, 3, 3, 3, Maps.SOLID | 16}, {5, 21, 6, 0, Maps.SOLID}}, null);
        p.press(-5);
        assertFalse("no bomb to drop", l.bombPlaced);
        // adjustHealth(1, 1) supplies the bomb, and health 2 lets a one-point loss show as 1.
        p.game.adjustHealth(1, 1);
        p.game.health = 2;
        p.press(-5);
        assertTrue(l.bombPlaced);
        assertFalse(p.game.hasEnough(1, 1));
        // 61 frames let the bomb go off and clear bombPlaced.
        p.frames(61);
        assertFalse(l.bombPlaced);
        assertTrue(l.findActorById(1).isDead());
        assertFalse("a guard of another kind lives", l.findActorById(2).isDead());
        assertFalse("the wall shields", l.findActorById(3).isDead());
        assertEquals(1, p.game.moveCounts[3]);
        assertEquals(1, p.game.health);
        assertTrue("kind 21 lunges at the blast", l.findActorById(5).lunging);
    }
}
