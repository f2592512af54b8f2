/*
 * Each test first calls Phone.in, which outside the emulator starts the game, runs the same method
 * again inside it and returns null, so only the inner run gets past the null check. Inside,
 * Maps.load builds a small level from row strings (the string's index is tileX, the character's
 * index is tileY), the hero's row and actor rows. step then feeds one key and paints frames, and
 * the asserts read the tile positions, facing, counters, footprints, spike timers and view state
 * that the moves leave.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

// The hero's steps and the level rules they meet (Level and Creature as a loaded level joins them).
public class MoveTest {
    /**
     * Traced through the asserts: RIGHT raises tileY by one and sets facing 0, LEFT lowers tileY,
     * and UP raises tileX and sets facing 3.
     */
    static final int RIGHT = -4, LEFT = -3, UP = -1, DOWN = -2;
    /**
     * The hero's row has the same shape as the actor rows; the traces show him starting at tileX
     * 0, tileY 0.
     */
    static final int[] HERO = {0, 1, 0, 0, Maps.SEEN};

    /**
     * press already paints one frame, so a step paints seven in all; the asserts read the tile
     * right after, so a move must finish within them or they see the old position.
     */
    static void step(Phone p, int key) {
        p.press(key);
        p.frames(6);
    }

    static Creature at(Level level, int id) {
        return level.findActorById(id);
    }

    @Test
    public void heroWalksTurnsAndIsStopped() throws Throwable {
        Phone p = Phone.in(null, this, "heroWalksTurnsAndIsStopped");
        // Outside the phone, Phone.in has already run this method inside and rethrown any failure,
        // so the outer call ends here.
        if (p == null) return;
        Level l = Maps.load(p.game, new String[] {"..#.", "....", "...."}, HERO,
                new int[][] {{1, 4, 1, 1, Maps.SOLID}, {2, 3, 2, 0, Maps.SOLID | 16}}, null);
        Creature hero = l.hero;
        step(p, RIGHT);
        assertEquals(1, hero.tileY);
        assertEquals(0, hero.facing);
        // This walk sets the counter at index 0 to 1; the push in boxesArePushedPulledAndLost is
        // counted at index 2 instead.
        assertEquals(1, p.game.moveCounts[0]);
        step(p, RIGHT);
        assertEquals("a wall tile stops him", 1, hero.tileY);
        // UP from tileX 0, tileY 1 meets actor 1 at the same tileY, so only the facing changes.
        step(p, UP);
        assertEquals("he turns even when he cannot go", 3, hero.facing);
        assertEquals("an actor stops him", 0, hero.tileX);
        // LEFT goes to tileY 0, then UP twice reaches tileX 2, which is actor 2's tile; RIGHT from
        // there is refused.
        step(p, LEFT);
        step(p, UP);
        step(p, UP);
        assertEquals(2, hero.tileX);
        step(p, RIGHT);
        assertEquals("a thin wall on the east edge stops him", 0, hero.tileY);
        // 56, 54, 52 and 50 are the codes of the characters '8', '6', '4' and '2'. From tileX 2,
        // tileY 0, '8' twice gives tileX 0, '6' gives tileY 1, then '4' and '2' end at tileY 0,
        // tileX 1.
        step(p, 56);
        step(p, 56);
        assertEquals("the digits walk too", 0, hero.tileX);
        step(p, 54);
        assertEquals(1, hero.tileY);
        step(p, 52);
        step(p, 50);
        assertEquals(0, hero.tileY);
        assertEquals(1, hero.tileX);
    }

    @Test
    public void focusSpriteTakesTheKeys() throws Throwable {
        Phone p = Phone.in(null, this, "focusSpriteTakesTheKeys");
        if (p == null) return;
        Level l = Maps.load(p.game, new String[] {"....", "...."}, HERO, new int[][] {{1, 14, 1, 3, Maps.SOLID}}, null);
        // Actor 1 starts at tileX 1, tileY 3; once it is selected, LEFT moves it to tileY 2 and
        // the hero stays at tileY 0.
        p.game.selectSprite(1);
        step(p, LEFT);
        assertEquals(2, at(l, 1).tileY);
        assertEquals(0, l.hero.tileY);
    }

    @Test
    public void boxesArePushedPulledAndLost() throws Throwable {
        Phone p = Phone.in(null, this, "boxesArePushedPulledAndLost");
        if (p == null) return;
        // Box 1 starts at tileX 0, tileY 1, right beside the hero. Box 2 starts at tileX 1, tileY
        // 1, next to the '~' at tileY 2 of row 1; the 'o' at the end of row 0 is where box 1 is
        // refused.
        Level l = Maps.load(p.game, new String[] {"....o", "..~.."}, HERO,
                new int[][] {{1, 5, 0, 1, Maps.SOLID}, {2, 5, 1, 1, Maps.SOLID}}, null);
        Creature box = at(l, 1);
        step(p, RIGHT);
        assertEquals(2, box.tileY);
        assertEquals(1, l.hero.tileY);
        assertEquals(1, p.game.moveCounts[2]);
        // The second RIGHT pushes the box to tileY 3; the third would put it on the 'o' tile, so
        // neither the box nor the hero moves.
        step(p, RIGHT);
        step(p, RIGHT);
        assertEquals("a box goes only onto box floor", 3, box.tileY);
        assertEquals(2, l.hero.tileY);
        // FIRE (-5) is held down through the LEFT step and released after it, which makes the step
        // a pull: the box follows to tileY 2 and the hero keeps facing 0, toward it.
        p.game.keyPressed(-5);
        step(p, LEFT);
        p.game.keyReleased(-5);
        assertEquals("pulled", 2, box.tileY);
        assertEquals(1, l.hero.tileY);
        assertEquals(0, l.hero.facing);
        // LEFT goes to tileY 0 and UP to tileX 1, then RIGHT pushes box 2 from tileY 1 onto the
        // '~' at tileY 2 while the hero takes tileY 1.
        step(p, LEFT);
        step(p, UP);
        step(p, RIGHT);
        assertTrue("pushed into water it is lost", at(l, 2).isDead());
        // Death is checked at once, but the box must be hidden only after 20 more painted frames.
        p.frames(20);
        assertFalse(at(l, 2).visible);
        assertEquals(1, l.hero.tileY);
    }

    @Test
    public void heroClimbsOntoBoxesAndDown() throws Throwable {
        Phone p = Phone.in(null, this, "heroClimbsOntoBoxesAndDown");
        if (p == null) return;
        // Each box carries CLIMB and a sixth field of 40, the posZ the hero is found at on top of
        // it; the '#' at tileY 3 ends the row.
        Level l = Maps.load(p.game, new String[] {"...#"}, HERO,
                new int[][] {{1, 7, 0, 1, Maps.CLIMB, 40}, {2, 7, 0, 2, Maps.CLIMB, 40}}, null);
        step(p, RIGHT);
        assertEquals(1, l.hero.tileY);
        assertSame(at(l, 1), l.hero.climbTarget);
        assertEquals(40f, l.hero.posZ, 0.5f);
        step(p, RIGHT);
        assertFalse("walking on boxes that leave marks", l.footprints.isEmpty());
        assertEquals(2, l.hero.tileY);
        assertSame(at(l, 2), l.hero.climbTarget);
        // Two LEFT steps take him off both boxes to tileY 0, where climbTarget clears and posZ is
        // back to 0.
        step(p, LEFT);
        step(p, LEFT);
        assertEquals(0, l.hero.tileY);
        assertNull(l.hero.climbTarget);
        assertEquals(0f, l.hero.posZ, 0.5f);
    }

    @Test
    public void switchOpensTheGap() throws Throwable {
        Phone p = Phone.in(null, this, "switchOpensTheGap");
        if (p == null) return;
        // The trigger bytes are checked only by their effect below: after the hero steps toward
        // actor 1, actor 2 reports isAtTarget.
        byte[] place = Maps.ints(8, 1, new int[] {2, 0, 2});
        byte[] trigger = Maps.script(1, Creature.KEY_REACH, place, 1, new byte[0], 0, new byte[0], 0, new byte[] {1});
        // The '_' at tileY 2 of row 0 is the gap; actor 1 (type 12) is at tileX 1, tileY 0, and
        // actor 2 is at tileX 1, tileY 3.
        Level l = Maps.load(p.game, new String[] {".._.", "...."}, HERO,
                new int[][] {{1, 12, 1, 0, Maps.SEEN}, {2, 9, 1, 3, Maps.SEEN}}, new byte[][] {trigger, Maps.value(2, 15, new int[] {0, 2})});
        step(p, RIGHT);
        step(p, RIGHT);
        assertEquals("the gap stops him", 1, l.hero.tileY);
        step(p, LEFT);
        step(p, UP);
        p.frames(5);
        assertTrue(at(l, 2).isAtTarget());
        // DOWN takes him back to the row he walked, where two RIGHT steps now cross tileY 2.
        step(p, DOWN);
        step(p, RIGHT);
        step(p, RIGHT);
        assertEquals(2, l.hero.tileY);
    }

    @Test
    public void spikesStrikeAndSnowKeepsFootprints() throws Throwable {
        Phone p = Phone.in(null, this, "spikesStrikeAndSnowKeepsFootprints");
        if (p == null) return;
        // The first RIGHT puts the hero on the '^' at tileX 0, tileY 1, and the next on the '*' at
        // tileY 2; actor 1 stands on the '^' at tileX 1, tileY 2, one UP from there.
        Level l = Maps.load(p.game, new String[] {".^*.", "..^."}, HERO, new int[][] {{1, 5, 1, 2, Maps.SEEN | 32}}, null);
        step(p, RIGHT);
        // spikeTimer is indexed [tileX][tileY].
        assertTrue(l.spikeTimer[0][1] > 0);
        step(p, RIGHT);
        assertFalse("snow keeps his footprints", l.footprints.isEmpty());
        p.frames(40);
        assertFalse(l.hero.isDead());
        assertEquals("the spikes sank back", 0, l.spikeTimer[0][1]);
        // UP moves him onto actor 1's spike tile; 40 frames later both are dead, and 20 more bring
        // view state 53, the same state ScriptTest reaches with opcode 20.
        step(p, UP);
        p.frames(40);
        assertTrue("a floating actor on spikes is hit", at(l, 1).isDead());
        assertTrue("standing on risen spikes he is hit", l.hero.isDead());
        p.frames(20);
        assertEquals(53, p.view.state);
    }
}
