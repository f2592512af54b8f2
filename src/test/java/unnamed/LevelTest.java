/*
 * Drives the game through Phone as a player would. It opens the level select, starts level 0,
 * walks the hero, checks that the 3D view is drawn, then pauses, restarts and leaves. It then
 * loads a made-up map whose end script finishes the level, and a boss map whose script fires when
 * the boss dies. The map tests set the level number after loading, so the score and the unlock
 * land on that level.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

// Choosing a level, playing it to its end, and the boss level (GameContext, FrameClock and Level).
public class LevelTest {
    /**
     * A 4x4 floor map used by the made-up levels.
     */
    static final String[] ROWS = {"....", "....", "....", "...."};

    @Test
    public void levelSelectLoadsAnOpenLevelAndTheHeroWalks() throws Throwable {
        Phone p = Phone.in(null, this, "levelSelectLoadsAnOpenLevelAndTheHeroWalks");
        if (p == null) return;
        p.toMenu();
        p.choose(0);
        assertEquals(FrameClock.LEVELS, p.view.state);
        assertTrue(p.game.isLevelOpen(0));
        assertFalse(p.game.isLevelOpen(1));
        // Down moves to level 1, which is closed, so fire keeps the select screen; up goes back to
        // level 0.
        p.press(-2);
        p.press(-5);
        assertEquals("a closed level does not start", FrameClock.LEVELS, p.view.state);
        p.press(-1);
        p.press(-5);
        // A few frames let the load finish; 50 is the in-level state.
        p.frames(3);
        assertEquals(50, p.view.state);
        Level l = p.game.world;
        assertNotNull(l.hero);
        assertTrue(l.actors.length > 0);
        // Fire reads through any opening talk until the hero can be selected, at most 400 presses.
        for (int i = 0; i < 400 && !p.game.canSelect(l.hero); i++) {
            p.press(-5);
        }
        int col = l.hero.tileY;
        int row = l.hero.tileX;
        // Tries keys -4 to -1 in turn, six frames after each, until the hero has moved.
        for (int key = -4; key <= -1 && l.hero.tileY == col && l.hero.tileX == row; key++) {
            p.press(key);
            p.frames(6);
        }
        assertTrue("he took a step", l.hero.tileY != col || l.hero.tileX != row);
        // the scene fills the 3D view between the HUD bars: its left half as well as its right
        int[] lit = new int[2];
        int[] screen = p.screen();
        // Scans the 176-pixel rows between the HUD bars of a 220-high screen. i % 176 / 88 gives 0
        // for the left half and 1 for the right, and a pixel counts when its RGB is not black.
        for (int i = FrameClock.topMargin * 176; i < (220 - FrameClock.bottomMargin) * 176; i++) {
            if ((screen[i] & 0xffffff) != 0) lit[i % 176 / 88]++;
        }
        assertTrue(lit[0] > 300 && lit[1] > 300);

        // The left soft key pauses, and pause item 1 restarts, which puts the hero back on his
        // start tile.
        p.press(Phone.LEFT_SOFT);
        assertEquals(FrameClock.PAUSE, p.view.state);
        p.choose(1);
        assertEquals("restart", 50, p.view.state);
        for (int i = 0; i < 400 && !p.game.canSelect(l.hero); i++) {
            p.press(-5);
        }
        assertEquals(col, l.hero.tileY);
        assertEquals(row, l.hero.tileX);
        // Hiding and showing again during a level lands in PAUSE; pause item 4 returns to the
        // menu.
        p.game.hideNotify();
        p.game.showNotify();
        assertEquals("hidden during a level it pauses", FrameClock.PAUSE, p.view.state);
        p.choose(4);
        assertEquals(FrameClock.MENU, p.view.state);
    }

    @Test
    public void reachingTheEndScoresAndOpensTheNextLevel() throws Throwable {
        Phone p = Phone.in(null, this, "reachingTheEndScoresAndOpensTheNextLevel");
        if (p == null) return;
        // The end script for actor 1 is keyed on KEY_REACH. It has one primary entry, opcode 19
        // with payload 1, no other entries, and value bytes {1}.
        byte[] end = Maps.script(1, Creature.KEY_REACH, new byte[] {19, 1}, 1, new byte[0], 0, new byte[0], 0, new byte[] {1});
        // The hero reaches this kind-12 actor at (0,2) after two right steps.
        Level l = Maps.load(p.game, ROWS, MoveTest.HERO, new int[][] {{1, 12, 0, 2, Maps.SEEN}}, new byte[][] {end});
        // Set after Maps.load, which sets level 0, so that level 3 is the one scored and whose
        // successor opens.
        p.game.setLevel(3);
        MoveTest.step(p, -4);
        MoveTest.step(p, -4);
        p.frames(3);
        assertEquals(54, p.view.state);
        // After the two steps the score is 1000 less 2, and the same 998 is stored in
        // levelScores[3].
        assertEquals(1000 - 2, p.game.computeScore());
        assertEquals(998, p.game.levelScores[3]);
        assertTrue(p.game.isLevelOpen(4));
        // Fire on result state 54 loads the next level.
        p.press(-5);
        p.frames(2);
        assertEquals("on to the next level", 4, p.game.currentLevel);
    }

    @Test
    public void bossLevelDropsOnTheHeroAndEndsTheGame() throws Throwable {
        Phone p = Phone.in(null, this, "bossLevelDropsOnTheHeroAndEndsTheGame");
        if (p == null) return;
        byte[] won = Maps.script(1, Creature.KEY_DIE, new byte[] {19, 1}, 1, new byte[0], 0, new byte[0], 0, new byte[] {1});
        // The boss is kind 20 at (3,3), health 20, in the same column as the hero at (0,3).
        Level l = Maps.load(p.game, ROWS, new int[] {0, 1, 0, 3, Maps.SEEN}, new int[][] {{1, 20, 3, 3, Maps.SOLID, 0, 20}},
                new byte[][] {won});
        // Set after loading so this counts as the last level.
        p.game.setLevel(GameContext.lastLevel);
        p.game.adjustHealth(0, 5);
        assertEquals(5, p.game.health);
        p.frames(1);
        Creature boss = l.findActorById(1);
        assertSame("the boss wakes seeing the hero", boss, l.selectedActor);
        // Waits until Tick.frameCount % 100 is 99. For example, a count of 130 gives (99 - 30 +
        // 100) % 100 = 69 frames, reaching 199. The drop appears on the next frame.
        int wait = (99 - Tick.frameCount % 100 + 100) % 100;
        p.frames(wait);
        assertTrue(l.spells.isEmpty());
        p.frames(1);
        assertEquals(1, l.spells.size());
        // The drop lands within 18 frames; within 12 more it bursts, leaves the list and costs one
        // health.
        p.frames(18);
        assertEquals("landed, the drop bursts a few frames later", 1, l.spells.size());
        assertEquals(5, p.game.health);
        p.frames(12);
        assertTrue(l.spells.isEmpty());
        assertEquals("the drop hit him", 4, p.game.health);
        // Five blasts centred on the boss's tile, 12 frames apart, kill him and let his script end
        // the game.
        for (int i = 0; i < 5; i++) {
            l.explode(3, 3, 0);
            p.frames(12);
        }
        assertTrue(boss.isDead());
        p.frames(10);
        assertEquals(FrameClock.ENDING, p.view.state);
        assertTrue(p.game.levelScores[GameContext.lastLevel] > 0);
        p.press(-5);
        assertEquals(FrameClock.MENU, p.view.state);
    }
}
