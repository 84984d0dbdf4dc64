/*
 * Drives the main menu in the emulated phone. Covered are the sound toggle in options, the buy
 * dialog's no and yes answers, and the exit question leading to the outro (state 13). From the
 * outro, the left soft key or a tap hands over the buy link, the right soft key ends at once, and
 * waiting lets it end on its own without a URL.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The main menu's options, buy and exit items, and the outro. */
public class MenuTest {
    /**
     * Seven down presses scroll the menu, so that the Exit row (index 7) is on screen for pick,
     * which taps rows by their offset from the scrolled top.
     */
    private static Phone toExitQuestion() {
        Phone p = Phone.start().toMainMenu(0, true);
        for (int i = 0; i < 7; i++) p.key(-2);
        p.pick(7);
        p.waitState(12, 3000);
        return p;
    }

    @Test
    public void optionsToggleSoundAndGoBack() {
        Phone p = Phone.start().toMainMenu(0, true);
        p.pick(3);
        p.waitState(11, 3000);
        // The first options row is the sound label followed by its "on" label.
        assertEquals(p.label(67) + p.label(68), p.rows()[0]);
        assertEquals("the first row's button is drawn", 0xC8D2E6, Phone.pixel(20, 56));
        p.pick(0);
        // Each tap on the row flips soundEnabled, and the row's last word switches between labels
        // 68 and 69.
        p.waitFor("sound off", 2000, () -> p.rows()[0].endsWith(" " + p.label(69)));
        assertEquals(false, p.get("GameState", "soundEnabled"));
        p.pick(0);
        p.waitFor("sound on", 2000, () -> p.rows()[0].endsWith(" " + p.label(68)));
        assertEquals(true, p.get("GameState", "soundEnabled"));
        p.key(-7);
        p.waitState(5, 2000);
    }

    @Test
    public void buyNoReturnsYesHandsOverTheBuyLink() {
        Phone p = Phone.start().toMainMenu(0, true);
        for (int i = 0; i < 7; i++) p.key(-2);
        p.pick(6);
        p.waitState(15, 3000);
        assertEquals(p.label(74), Phone.text(p.get("GameState", "buyDialog")));
        p.key(-7);
        p.waitState(5, 2000);
        p.pick(6);
        p.waitState(15, 3000);
        p.key(-6);
        assertEquals(Phone.BUY_URL, p.exitUrl());
        p.waitFor("destroyed", 3000, p::destroyed);
    }

    @Test
    public void exitNoReturnsYesPlaysOutroThenEnds() {
        Phone p = toExitQuestion();
        assertEquals(p.label(61), Phone.text(p.get("GameState", "exitDialog")));
        p.key(-7);
        p.waitState(5, 2000);
        p.pick(7);
        p.waitState(12, 3000);
        // Yes starts the outro; the MIDlet must stay alive until its timer ends it within six
        // seconds.
        p.key(-6);
        p.waitState(13, 2000);
        assertNotNull(p.get("GameState", "background"));
        assertFalse(p.destroyed());
        p.waitFor("destroyed after the outro", 6000, p::destroyed);
        // Ending by the outro's timeout leaves no URL for platformRequest.
        assertNull(p.get("GameState", "exitUrl"));
    }

    @Test
    public void outroLeftSoftKeyHandsOverTheBuyLink() {
        Phone p = toExitQuestion();
        p.key(-6);
        p.waitState(13, 2000);
        p.key(-6);
        assertEquals(Phone.BUY_URL, p.exitUrl());
        p.waitFor("destroyed", 3000, p::destroyed);
    }

    @Test
    public void outroRightSoftKeyEndsAtOnce() {
        Phone p = toExitQuestion();
        p.key(-6);
        p.waitState(13, 2000);
        p.key(-7);
        // The one-second limit shows the right soft key does not wait for the outro's timer.
        p.waitFor("destroyed at once", 1000, p::destroyed);
        assertNull(p.get("GameState", "exitUrl"));
    }
}
