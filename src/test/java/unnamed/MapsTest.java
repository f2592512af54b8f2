/*
 * Loads every .dxobj part in GameContext.mapFiles straight through Level.load. It checks that each
 * has a hero of kind 1 and, except on the last level, an actor script containing opcode 19. It
 * then starts level 0 from the menu, plays fixed key runs, and checks the sub-level switch and the
 * result screen.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Test;

// The shipped levels: each .dxobj of GameContext.mapFiles loads through Level.load with a hero and
// an end (opcode 19), and level 0 plays from the menu through its scene and both parts.
public class MapsTest {
    /**
     * PULL is no key code but a marker inside the key lists.
     */
    static final int R = -4, D = -2, L = -3, U = -1, PULL = 1;

    private static boolean hasEnd(Level l) {
        for (int i = 0; i < l.actors.length; i++) {
            // Every byte of every primary blob is scanned, so a 19 that is only a payload byte
            // also counts.
            byte[][] blobs = l.actors[i].script.primaryTable.opcodes;
            for (int k = 0; k < blobs.length; k++) {
                for (int j = 0; j < blobs[k].length; j++) {
                    if (blobs[k][j] == 19) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // steps as the player does, fire reading on through the talks; PULL holds fire for the next key
    private static void play(Phone p, int[] keys) {
        for (int i = 0; i < keys.length; i++) {
            // Before each step, fire is pressed until the hero can be selected, at most 400 times.
            for (int n = 0; n < 400 && !p.game.canSelect(p.game.world.hero); n++) {
                p.press(-5);
            }
            boolean pull = keys[i] == PULL;
            // PULL takes the next entry with it: fire is held through that step and released
            // after, and i++ skips the pair's second element.
            if (pull) {
                p.game.keyPressed(-5);
                i++;
            }
            MoveTest.step(p, keys[i]);
            if (pull) {
                p.game.keyReleased(-5);
            }
        }
        p.frames(3);
    }

    @Test
    public void shippedLevelsLoadAndLevel0IsPlayedToItsEnd() throws Throwable {
        Phone p = Phone.in(null, this, "shippedLevelsLoadAndLevel0IsPlayedToItsEnd");
        if (p == null) return;
        for (int level = 0; level < GameContext.mapFiles.length; level++) {
            for (int part = 0; part < GameContext.mapFiles[level].length; part++) {
                String path = GameContext.mapFiles[level][part];
                if (path.endsWith(".dxobj")) {
                    p.game.setLevel(level);
                    Level l = new Level(p.game);
                    // A new Level for each part, never made game.world.
                    l.load(new DataInputStream(getClass().getResourceAsStream(path)));
                    assertEquals(path, 1, l.hero.kind);
                    assertTrue(path + " has an end", hasEnd(l) || GameContext.isLastLevel(level));
                }
            }
        }
        p.game.setLevel(0);
        p.toMenu();
        p.choose(0);
        p.press(-5);
        p.frames(3);
        play(p, new int[] {U, U, U, U, R});
        assertEquals("the way out waits for the box on the plate", 0, p.game.subLevel);
        play(p, new int[] {R, D, D, D, D, L, U, R, U, L, L, U, U, R});
        assertEquals("the box on the plate opens the way out", 1, p.game.subLevel);
        // The third run holds fire through the down step, then walks on to result state 54.
        play(p, new int[] {U, PULL, D, R, U, L, U, U, U, U, R, R, R});
        assertEquals(54, p.view.state);
    }
}
