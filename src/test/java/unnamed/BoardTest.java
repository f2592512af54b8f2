package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

// The board puzzles (levels 2, 5 and 9): the piece moves by itself and turns by the markers the
// player places with the cursor. Board as the game loads it, one frame of Board.render at a time.
public class BoardTest {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -6;
    // a winning plan per shipped board: {row, col the piece is waited for (-1: none), marker row, col, key}
    static final int[][][] PLANS = {
        {{-1, -1, 5, 2, SOFT}, {-1, -1, 5, 3, FIRE}},
        {{-1, -1, 4, 1, SOFT}, {-1, -1, 3, 6, FIRE}, {-1, -1, 2, 5, FIRE}},
        {{-1, -1, 1, 3, FIRE}, {-1, -1, 2, 2, SOFT}, {-1, -1, 3, 3, FIRE}, {1, 4, 0, 5, FIRE}}};

    private Phone p;
    private Graphics g;
    private Board b;

    private boolean start(String method) throws Throwable {
        p = Phone.in(null, this, method);
        if (p == null) {
            return false;
        }
        g = Image.createImage(176, 220).getGraphics();
        Input.reset();
        return true;
    }

    // a shipped board in play (after its demonstration), as the game loads it
    private void load(int n) {
        b = new Board();
        b.loadLevel("/res/" + n + ".gch", p.view.tileImage);
    }

    // one frame: the key pressed since the last frame (0: none), then the board's frame
    private void frame(int key) {
        if (key != 0) {
            Input.keyPressed(key);
            Input.keyReleased(key);
        }
        Input.poll();
        b.render(g, p.game, false);
    }

    private void frames(int n) {
        for (int i = 0; i < n && b.state == 0; i++) {
            frame(0);
        }
    }

    // the cursor walked to a cell, a press a frame, then the key pressed there
    private void put(int row, int col, int key) {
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
    public void eachBoardIsWonByItsPlan() throws Throwable {
        if (!start("eachBoardIsWonByItsPlan")) {
            return;
        }
        for (int n = 1; n <= 3; n++) {
            load(n);
            for (int[] s : PLANS[n - 1]) {
                while (s[0] >= 0 && b.state == 0 && (b.row != s[0] || b.col != s[1])) {
                    frame(0);
                }
                put(s[2], s[3], s[4]);
            }
            frames(2000);
            assertEquals("board " + n, 1, b.state);
            assertEquals(100, b.tiles[b.row][b.col]);
        }
    }

    @Test
    public void withoutMarkersEachBoardRunsOffItsEdge() throws Throwable {
        if (!start("withoutMarkersEachBoardRunsOffItsEdge")) {
            return;
        }
        int[][] ends = {{4, 5, 0}, {2, 0, 2}, {0, 4, 3}};
        for (int n = 1; n <= 3; n++) {
            load(n);
            frames(2000);
            assertAt(2, ends[n - 1][0], ends[n - 1][1]);
            assertEquals("facing out of the board", ends[n - 1][2], b.dir);
        }
    }

    @Test
    public void stallAndReversalLoseOnceTheStockIsUsed() throws Throwable {
        if (!start("stallAndReversalLoseOnceTheStockIsUsed")) {
            return;
        }
        load(1);
        put(4, 3, SOFT); // across (4,2) from the board's blue marker at (4,1): the pushes cancel there
        frames(400);
        assertAt(0, 4, 2); // stalled, but a red marker is left
        put(0, 5, FIRE); // the last marker, far from the piece
        frames(10);
        assertAt(0, 4, 2);
        frame(0);
        assertAt(2, 4, 2); // idle for more than 10 frames

        load(1);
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
        load(1);
        frames(41); // the piece has left the start cell (1,0) for (1,1)
        int[][] refused = {{1, 0}, {1, 1}, {2, 2}, {3, 5}, {5, 5}}; // start, piece, marker, fail, goal
        for (int i = 0; i < refused.length; i++) {
            put(refused[i][0], refused[i][1], FIRE);
            assertEquals("cell " + i, 1, b.countA);
        }
        put(5, 4, FIRE);
        assertEquals(0, b.countA);
        assertEquals(1, b.flagGrid[5][4]);
        put(5, 4, FIRE);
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
