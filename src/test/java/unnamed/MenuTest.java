/*
 * Starts the MIDlet in Phone and drives the front end. It covers the logo fade into the menu,
 * pausing on hide, exit, the options toggles, help text scrolling, scores kept across restarts
 * with the name asked once, and the menu entry that appears only when a more-games address is set.
 * MIDletBridge shows whether the MIDlet has ended.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

import zewq.LQMIDlet;

public class MenuTest {

    /**
     * True when the text id is one of GameConfig.menuKeys.
     */
    private static boolean inMenu(int textId) {
        for (int i = 0; i < GameConfig.menuKeys.length; i++) {
            if (GameConfig.menuKeys[i] == textId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startFadesTheLogoIntoTheMenuAndExitEnds() throws Throwable {
        Phone p = Phone.in(null, this, "startFadesTheLogoIntoTheMenuAndExitEnds");
        if (p == null) {
            return;
        }
        assertEquals(FrameClock.LOGO, p.view.state);
        // After 10 frames the fade is partway, with alpha strictly between 0 and 255; 100 more
        // frames reach the menu.
        p.frames(10);
        assertTrue(p.view.logo.alpha > 0 && p.view.logo.alpha < 255);
        p.frames(100);
        assertEquals(FrameClock.MENU, p.view.state);
        assertEquals("Play", GameConfig.langText[GameConfig.menuKeys[0]]);

        // From the menu, hiding pauses and marks audio to resume, and showing unpauses; in
        // LevelTest the same calls during a level end in PAUSE.
        p.game.hideNotify();
        assertTrue(p.game.paused);
        assertTrue(p.game.audio.resumeOnStart);
        p.game.showNotify();
        assertFalse(p.game.paused);
        assertFalse(p.game.audio.resumeOnStart);

        // Menu item 6 stops the loop, so run() returns and the bridge no longer reports this
        // MIDlet.
        p.choose(6);
        assertFalse(p.game.running);
        p.game.run();
        assertNotSame("the game loop ended the MIDlet", p.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void optionsSwitchSoundAndVibration() throws Throwable {
        Phone p = Phone.in(null, this, "optionsSwitchSoundAndVibration");
        if (p == null) {
            return;
        }
        p.toMenu();
        p.choose(4);
        assertEquals(FrameClock.OPTIONS, p.view.state);
        assertTrue(p.game.audio.soundOn);
        // Fire on the first option flips sound; the second option, after DOWN, flips vibration
        // against the value read before.
        p.press(Phone.FIRE);
        assertFalse(p.game.audio.soundOn);
        p.press(Phone.FIRE);
        assertTrue(p.game.audio.soundOn);
        boolean vibration = LQMIDlet.isVibrateEnabled();
        p.press(Phone.DOWN);
        p.press(Phone.FIRE);
        assertEquals(!vibration, LQMIDlet.isVibrateEnabled());
        p.press(Phone.RIGHT_SOFT);
        assertEquals(FrameClock.MENU, p.view.state);
    }

    @Test
    public void helpAndAboutScroll() throws Throwable {
        Phone p = Phone.in(null, this, "helpAndAboutScroll");
        if (p == null) {
            return;
        }
        p.toMenu();
        p.choose(1);
        assertEquals(FrameClock.TEXT, p.view.state);
        // A snapshot after one frame: holding DOWN for 80 frames must change the screen, and
        // holding UP as long must restore it exactly.
        p.frames(1);
        int[] top = p.screen();
        p.hold(Phone.DOWN, 80);
        assertFalse(Arrays.equals(top, p.screen()));
        p.hold(Phone.UP, 80);
        assertArrayEquals(top, p.screen());
        p.press(Phone.RIGHT_SOFT);
        assertEquals(FrameClock.MENU, p.view.state);
        // Item 5 shows the about text on the same text screen.
        p.choose(5);
        assertEquals(FrameClock.TEXT, p.view.state);
        assertTrue(GameConfig.langText[33].indexOf("version 1.0.0") > 0);
    }

    @Test
    public void scoresAreKeptAndSentWithTheNameAskedOnce() throws Throwable {
        Phone p = Phone.in(null, this, "scoresAreKeptAndSentWithTheNameAskedOnce");
        if (p == null) {
            return;
        }
        p.toMenu();
        // nextStage on level 3 without play gives 1000 points and result state 54.
        p.game.setLevel(3);
        p.game.nextStage();
        assertEquals(54, p.view.state);
        assertEquals(1000, p.game.levelScores[3]);
        p.press(Phone.RIGHT_SOFT);
        assertEquals(FrameClock.MENU, p.view.state);

        // restart() brings up a new Phone on the saved data, with the score, the open level 4 and
        // the total kept.
        Phone q = p.restart().toMenu();
        assertEquals(1000, q.game.levelScores[3]);
        assertTrue(q.game.isLevelOpen(4));
        assertEquals(1000, q.game.getTotalScore());
        q.choose(2);
        assertEquals(FrameClock.SCORES, q.view.state);
        // With no name saved, fire opens nameBox; OK sends the score with the name's space
        // removed.
        q.press(Phone.FIRE);
        assertTrue(q.shows(q.view.nameBox));
        q.view.nameBox.setString("Ann 7");
        q.view.commandAction(q.view.okCommand, q.view.nameBox);
        assertEquals(LQMIDlet.UrlTop + "&name=Ann7&score=1000", q.awaitUrl());

        // After another restart the name comes from the profile, so nameBox is never made and fire
        // sends at once.
        Phone r = q.restart().toMenu();
        assertEquals("Ann7", r.view.profile.name);
        r.choose(2);
        r.press(Phone.FIRE);
        assertNull(r.view.nameBox);
        assertEquals(LQMIDlet.UrlTop + "&name=Ann7&score=1000", r.awaitUrl());
    }

    @Test
    public void noMoreGamesWithoutItsAddress() throws Throwable {
        // Without the address property, SUPPORT_GMG is off and text 19 stays out of the menu.
        if (Phone.in(null, this, "noMoreGamesWithoutItsAddress") != null) {
            assertFalse(LQMIDlet.SUPPORT_GMG);
            assertFalse(inMenu(19));
        }
    }

    @Test
    public void moreGamesOpensItsAddress() throws Throwable {
        // The first argument sets the more-games address; entry 19 then appears at item 3 and
        // opens it.
        Phone p = Phone.in("URL_ECAP_GMG: http://games.example/more", this, "moreGamesOpensItsAddress");
        if (p == null) {
            return;
        }
        p.toMenu();
        assertTrue(inMenu(19));
        p.choose(3);
        assertEquals("http://games.example/more", p.awaitUrl());
    }
}
