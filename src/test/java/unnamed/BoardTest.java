package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The board puzzles (levels 2, 5 and 9) as the game runs them: chosen in the level select, the
// demonstration, then the piece moves by itself and turns by the markers the player places.
public class BoardTest {
    /**
     * Key codes as the phone is sent them. FIRE places a red marker, SOFT a blue one.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -6;

    private Phone p;
    private Board b;
    private int shown; // the board states seen during the demonstration, as bits

    // the first board (level 2), opened for the test and chosen in the level select, shown to its end
    private boolean start(String method) throws Throwable {
        // Null when the phone cannot run here. The test then returns and passes.
        p = Phone.in(null, this, method);
        if (p == null) {
            return false;
        }
        p.toMenu();
        // Opened directly, so the select need not have earlier levels won.
        p.game.levelOpen[2] = true;
        p.choose(0);
        // Two steps down move the selection from level 0 to level 2.
        p.press(DOWN);
        p.press(DOWN);
        p.press(FIRE);
        p.frames(2);
        b = p.game.board;
        // Capped at 3000 presses, so a demonstration that never returns to state 0 fails the
        // asserts instead of hanging.
        for (int i = 0; i < 3000 && b.state != 0; i++) {
            // One bit a state. The test checks bits 10 to 15.
            shown |= 1 << b.state;
            p.press(FIRE); // reads on through the demonstration's texts
        }
        return true;
    }

    // one frame, with a key pressed since the last one (0: none)
    private void frame(int key) {
        if (key != 0) {
            p.press(key);
        } else {
            p.frames(1);
        }
    }

    private void frames(int n) {
        // Stops early once the board is won (1) or lost (2), so n is an upper bound.
        for (int i = 0; i < n && b.state == 0; i++) {
            frame(0);
        }
    }

    // the cursor walked to a cell, a press a frame, then the key pressed there
    private void put(int row, int col, int key) {
        // Rows first, then columns, and no more once the board has ended.
        while (b.state == 0 && b.cursorRow != row) {
            frame(b.cursorRow < row ? DOWN : UP);
        }
        while (b.state == 0 && b.cursorCol != col) {
            frame(b.cursorCol < col ? RIGHT : LEFT);
        }
        frame(key);
    }

    private void assertAt(int state, int row, int col) {
        assertEquals(state, b.state);
        assertEquals(row, b.row);
        assertEquals(col, b.col);
    }

    @Test
    public void aBoardIsShownLostRetriedAndWon() throws Throwable {
        if (!start("aBoardIsShownLostRetriedAndWon")) {
            return;
        }
        for (int s = 10; s <= 15; s++) {
            assertTrue("the demonstration showed state " + s, (shown >> s & 1) != 0);
        }
        assertAt(0, 1, 0);
        frames(2000);
        assertAt(2, 4, 5); // without markers it runs off the board's edge
        assertEquals("facing out of the board", 0, b.dir);
        // Fire after a loss puts the piece back on the start cell (1,0).
        p.press(FIRE);
        assertAt(0, 1, 0);
        // A blue marker then a red one beside it turn the piece on to the goal.
        put(5, 2, SOFT);
        put(5, 3, FIRE);
        frames(2000);
        assertEquals(1, b.state);
        // The goal cell holds 100, and the win is state 1.
        assertEquals(100, b.tiles[b.row][b.col]);
        p.press(FIRE);
        // Fire on a won board leaves for state 54 and opens the next level.
        assertEquals(54, p.view.state);
        assertTrue(p.game.isLevelOpen(3));
    }

    @Test
    public void stallAndReversalLoseOnceTheStockIsUsed() throws Throwable {
        if (!start("stallAndReversalLoseOnceTheStockIsUsed")) {
            return;
        }
        put(4, 3, SOFT); // across (4,2) from the board's blue marker at (4,1): the pushes cancel there
        frames(400);
        assertAt(0, 4, 2); // stalled, but a red marker is left
        put(0, 5, FIRE); // the last marker, far from the piece
        frames(10);
        assertAt(0, 4, 2);
        frame(0);
        assertAt(2, 4, 2); // idle for more than 10 frames

        p.press(FIRE);
        // The retry refills the stock, so a red marker is placed again.
        put(0, 5, FIRE);
        put(1, 2, FIRE); // the blue one (the red stock is empty) right ahead of the piece
        frames(200);
        assertAt(2, 1, 1); // lost as it turned back, not later off the board at (1,0)
        assertEquals(2, b.dir);
    }

    @Test
    public void markersGoOnlyOnFreeCellsAndCountDown() throws Throwable {
        if (!start("markersGoOnlyOnFreeCellsAndCountDown")) {
            return;
        }
        frames(41); // the piece has left the start cell (1,0) for (1,1)
        int[][] refused = {{1, 1}, {2, 2}, {5, 5}}; // the piece, a marker, the goal
        for (int i = 0; i < refused.length; i++) {
            put(refused[i][0], refused[i][1], FIRE);
            // Each refused cell leaves the red stock at 1.
            assertEquals("cell " + i, 1, b.countA);
        }
        put(5, 4, FIRE);
        assertEquals(0, b.countA);
        assertEquals(1, b.flagGrid[5][4]);
        put(5, 4, FIRE);
        // Fire on a marked cell places nothing: the blue stock stays 1.
        assertEquals("a marked cell", 1, b.countB);
        put(4, 4, FIRE); // the red stock is empty: fire places a blue one
        assertEquals(0, b.countB);
        assertEquals(2, b.flagGrid[4][4]);
        put(3, 4, FIRE); // both stocks empty
        assertEquals(0, b.flagGrid[3][4]);
        assertEquals(0, b.countA + b.countB);
        assertEquals(0, b.state);
    }
}
