/*
 * Each test runs inside the phone through Phone.in, loads the same open three-by-four level with
 * the hero at tileX 0, tileY 0 and two actors, and hands MotionPlayer opcodes whose payloads sit
 * at the same index. The tests then check actors, hero, resources, tiles, camera and view state.
 * play enqueues one scene and paints until the player is idle and the view is ready in state 50;
 * tests that must watch a scene mid-way enqueue it themselves. conditionsReadTheState calls
 * checkConditions directly with condition codes and payloads.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

// MotionPlayer's actions and conditions reaching their targets in a loaded level.
public class ScriptTest {
    static final int[] HERO = {0, 1, 0, 0, Maps.SEEN};
    /**
     * Actor 1 (type 14) starts at tileX 2, tileY 2, and actor 2 (type 5) at tileX 0, tileY 3;
     * actorCommands calls them g and box.
     */
    static final int[][] ACTORS = {{1, 14, 2, 2, Maps.SOLID}, {2, 5, 0, 3, Maps.SOLID}};

    static Level level(Phone p) throws Exception {
        return Maps.load(p.game, new String[] {"....", "....", "...."}, HERO, ACTORS, null);
    }

    // plays the actions as one scene and returns when it has ended
    static void play(Phone p, int[] opcodes, Object[] payloads) {
        // opcodes[0] and payloads[0] are parallel, so payload i goes with opcode i; each opcode is
        // cast to a byte, so it must fit in one.
        FrameTable table = new FrameTable(1);
        table.opcodes[0] = new byte[opcodes.length];
        for (int i = 0; i < opcodes.length; i++) {
            table.opcodes[0][i] = (byte) opcodes[i];
        }
        table.payloads[0] = payloads;
        p.game.scriptPlayer.enqueue(table, 0, null);
        // The loop paints at most 300 frames. If a scene never reaches idle, state 50 and ready,
        // the loop simply stops and the asserts after it see whatever state the scene left.
        for (int i = 0; i < 300 && !(p.game.scriptPlayer.isIdle() && p.view.state == 50 && p.view.isReady()); i++) {
            p.frames(1);
        }
    }

    /**
     * Wraps one row as the int[][] payload that opcodes such as 4, 8 and 15 take.
     */
    static int[][] m(int[] a) {
        return new int[][] {a};
    }

    @Test
    public void cameraWaitAndDialogue() throws Throwable {
        Phone p = Phone.in(null, this, "cameraWaitAndDialogue");
        if (p == null) return;
        level(p);
        // The scene is enqueued by hand instead of through play, which only returns once the scene
        // has ended, so the camera, the wait and each text can be checked while they run.
        FrameTable table = new FrameTable(1);
        table.opcodes[0] = new byte[] {0, 7, 2, 3};
        // The payloads by index are a row of seven floats for opcode 0, {5} for 7, two rows for 2
        // (the second lists langText indices 30 and 31, shown in that order), and {33} for 3.
        table.payloads[0] = new Object[] {new float[][] {{0, -300, 400, 0, 0, 0, 10}}, new int[] {5},
                new int[][] {{1, 2}, {30, 31}}, new int[] {33}};
        p.game.scriptPlayer.enqueue(table, 0, null);
        p.frames(2);
        assertEquals("the camera moves", 1, p.game.camera.state);
        assertFalse("the player waits", p.game.canSelect(p.game.world.hero));
        p.frames(20);
        assertEquals(GameConfig.langText[30], p.view.messageText);
        assertNotNull(p.view.messageIcon);
        p.frames(5);
        assertEquals("a text stays until read", GameConfig.langText[30], p.view.messageText);
        // FIRE (-5) is pressed until messageIndex reaches 1, at most 30 times, so a stuck text
        // ends the loop rather than hanging the test; the later loops cap at 60 for the same
        // reason.
        for (int i = 0; i < 30 && p.view.messageIndex < 1; i++) {
            p.press(-5);
        }
        assertEquals(GameConfig.langText[31], p.view.messageText);
        for (int i = 0; i < 60 && p.view.messageText != null && !p.view.messageText.equals(GameConfig.langText[33]); i++) {
            p.press(-5);
        }
        assertEquals(GameConfig.langText[33], p.view.messageText);
        for (int i = 0; i < 60 && !p.view.isReady(); i++) {
            p.press(-5);
        }
        p.frames(30);
        assertEquals(50, p.view.state);
        assertTrue(p.game.canSelect(p.game.world.hero));
    }

    @Test
    public void actorCommands() throws Throwable {
        Phone p = Phone.in(null, this, "actorCommands");
        if (p == null) return;
        Level l = level(p);
        Creature g = l.findActorById(1);
        Creature box = l.findActorById(2);
        // {1, 2, 1} sends actor 1 to tileX 2, tileY 1; play waits for the scene to end, so the
        // walk is over before the assert.
        play(p, new int[] {4}, new Object[] {m(new int[] {1, 2, 1})});
        assertEquals("walked there before the scene went on", 1, g.tileY);
        // Traced by the asserts: opcode 5 with actor 1 and byte 3 sets its facing to 3, 6 with
        // actor 2 and byte 1 puts it in state 1, and 8 places actor 1 at tileX 1, tileY 3. The
        // scene ends with both actors hidden.
        play(p, new int[] {5, 6, 8, 1, 13}, new Object[] {new Object[] {new int[] {1}, new byte[] {3}},
                new Object[] {new int[] {2}, new byte[] {1}}, m(new int[] {1, 1, 3}), new int[] {2}, new int[] {1}});
        assertEquals(3, g.facing);
        assertTrue(box.isInState(1));
        assertEquals(1, g.tileX);
        assertEquals(3, g.tileY);
        assertFalse(box.visible);
        assertFalse(g.visible);
        play(p, new int[] {12, 23, 24, 29, 14}, new Object[] {new int[] {1}, new int[] {1}, new int[] {1}, new int[] {2}, new int[] {1}});
        assertTrue(g.visible);
        assertEquals("faces the hero", 2, g.facing);
        assertFalse(box.alive);
        assertTrue(g.isDead());
        play(p, new int[] {25, 28, 12, 21}, new Object[] {new int[] {1}, new int[] {2}, new int[] {2}, m(new int[] {1, 0})});
        assertEquals(3, g.facing);
        assertTrue("revived and shown", box.alive && box.visible);
        assertEquals(0, g.typeIndex);
        // Opcode 9 clears both alive and visible; opcode 27 then turns alive back on.
        play(p, new int[] {9}, new Object[] {new int[] {2}});
        assertFalse("removed", box.alive || box.visible);
        play(p, new int[] {27}, new Object[] {new int[] {2}});
        assertTrue("toggled", box.alive);
        // After this scene the hero stands at tileY 1, yet a RIGHT press and eight frames leave
        // him there. Only after opcode 11 with 0 has run does a normal step move him to tileY 2.
        play(p, new int[] {10, 18}, new Object[] {new int[] {0}, new int[] {6}});
        assertEquals("the key walks him", 1, l.hero.tileY);
        p.press(-4);
        p.frames(8);
        assertEquals("locked", 1, l.hero.tileY);
        play(p, new int[] {11}, new Object[] {new int[] {0}});
        MoveTest.step(p, -4);
        assertEquals("unlocked", 2, l.hero.tileY);
        play(p, new int[] {17}, new Object[] {new int[] {2}});
        assertSame(box, p.game.getFocusSprite());
        // selectSprite(0) takes the focus off box again before the patrol checks.
        p.game.selectSprite(0);
        g = l.findActorById(1);
        // Actor 1 died in the scene at the top, so it is set alive before it gets a patrol.
        g.setAlive(true);
        // The row holds nine ints with actor 1 first, and the resulting patrol holds eight; opcode
        // 31 on actor 1 then clears it to null.
        play(p, new int[] {30}, new Object[] {new int[][] {{1, 1, 0, 1, 3, 1, 0, 1, 3}}});
        assertEquals(8, g.patrol.length);
        play(p, new int[] {31}, new Object[] {new int[] {1}});
        assertNull(g.patrol);
    }

    @Test
    public void resourcesTilesAndTheLevel() throws Throwable {
        Phone p = Phone.in(null, this, "resourcesTilesAndTheLevel");
        if (p == null) return;
        Level l = level(p);
        // After opcode 15 with {0, 3} and {1, 1}, health ends at 1, not 3, and hasBomb is set;
        // opcode 16 with {0, 1} and {1, 1} then takes both away.
        play(p, new int[] {15, 15}, new Object[] {m(new int[] {0, 3}), m(new int[] {1, 1})});
        assertEquals("one at a time but on the last level", 1, p.game.health);
        assertTrue(p.game.hasBomb);
        play(p, new int[] {16, 16}, new Object[] {m(new int[] {0, 1}), m(new int[] {1, 1})});
        assertEquals(0, p.game.health);
        assertFalse(p.game.hasBomb);
        // This timer is set by hand so that opcode 33 below has a running spike timer at tileX 1,
        // tileY 2 to clear.
        l.spikeTimer[1][2] = 5;
        // The scene is enqueued directly and checked after one frame, while it is still running:
        // pendingY is already 7 from opcode 22's {4, 7}, and audio is active.
        FrameTable music = new FrameTable(1);
        music.opcodes[0] = new byte[] {22, 7};
        music.payloads[0] = new Object[] {m(new int[] {4, 7}), new int[] {20}};
        p.game.scriptPlayer.enqueue(music, 0, null);
        p.frames(1);
        assertEquals(7, p.game.pendingY);
        assertTrue(p.game.audio.active);
        // Opcode 26 with {1, 1, 1} makes tile (1, 1) type 1, and opcode 33 with {1, 2} zeroes the
        // timer set above.
        play(p, new int[] {26, 33}, new Object[] {m(new int[] {1, 1, 1}), m(new int[] {1, 2})});
        assertTrue(l.isTileType(1, 1, (short) 1));
        assertEquals(0, l.spikeTimer[1][2]);
        play(p, new int[] {32}, new Object[] {new int[] {3}});
        assertEquals(10, p.game.camera.shakeStrength);
        play(p, new int[] {20}, new Object[] {null});
        assertEquals(53, p.view.state);
        // The state is set back to 50 by hand because play's loop waits for state 50; without
        // this, the next play would paint all 300 frames.
        p.view.setState((byte) 50);
        // On boardLevel1, opcode 19 leads to state 54. Phone.restart builds a new GameContext over
        // the same record store, and level 3 still reads as open there.
        p.game.setLevel(GameContext.boardLevel1);
        play(p, new int[] {19}, new Object[] {null});
        assertEquals(54, p.view.state);
        assertTrue("a board level scores nothing but opens the next, kept", p.restart().game.isLevelOpen(3));
    }

    @Test
    public void conditionsReadTheState() throws Throwable {
        Phone p = Phone.in(null, this, "conditionsReadTheState");
        if (p == null) return;
        Level l = level(p);
        MotionPlayer mp = p.game.scriptPlayer;
        Creature box = l.findActorById(2);
        // checkConditions takes payloads and condition codes at matching indices; code 0 with {0,
        // 1} is false on a fresh level and turns true once adjustHealth(0, 1) has run.
        assertFalse(mp.checkConditions(new Object[] {m(new int[] {0, 1})}, new byte[] {0}));
        p.game.adjustHealth(0, 1);
        assertTrue(mp.checkConditions(new Object[] {m(new int[] {0, 1})}, new byte[] {0}));
        box.changeState("ON", true);
        // With actor 2 switched to "ON", codes 1 to 7 with these payloads give true together.
        assertTrue(mp.checkConditions(new Object[] {m(new int[] {2, 1}), new int[] {2}, m(new int[] {2, 0, 3}),
                m(new int[] {2, 0, 3, 0}), m(new int[] {0, 0, 0}), m(new int[] {2, 0}), m(new int[] {2, 1})},
                new byte[] {1, 2, 3, 4, 5, 6, 7}));
        box.setVisible(false);
        // Once actor 2 is hidden, each of these single checks gives false.
        assertFalse(mp.checkConditions(new Object[] {m(new int[] {2, 1})}, new byte[] {1}));
        assertFalse(mp.checkConditions(new Object[] {m(new int[] {2, 1, 3})}, new byte[] {3}));
        assertFalse(mp.checkConditions(new Object[] {m(new int[] {1, 1, 1})}, new byte[] {5}));
        assertFalse(mp.checkConditions(new Object[] {new int[] {0}}, new byte[] {8}));
        // Code 8 with {0} turns true only once '1' is pressed (and not released) and a frame is
        // painted.
        p.game.keyPressed('1');
        p.frames(1);
        assertTrue(mp.checkConditions(new Object[] {new int[] {0}}, new byte[] {8}));
    }
}
