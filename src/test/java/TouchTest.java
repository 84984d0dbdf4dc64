import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Taps and drags, as a touch phone sends them. */
public class TouchTest {
    @Test
    public void dragScrollsMenuAndTapsOpenRowsAndPressButtons() {
        Phone p = Phone.start().toMainMenu(0, true);
        // The menu starts unscrolled.
        assertEquals(0, p.get("MenuScroller", "scrollOffset"));
        // The drag starts at y 200 and moves up 40 pixels four times, 160 pixels in total, which
        // is the menu's full scroll.
        p.drag(88, 200, -40, 4);
        p.waitFor("menu scrolled to its end", 3000, () -> (Integer) p.get("MenuScroller", "scrollOffset") == 160);

        // With the menu scrolled, row 5, About, is on screen, and tapping it opens the about page,
        // state 9.
        p.pick(5);
        p.waitState(9, 3000);
        p.tap(150, 210); // the back button, bottom right
        p.waitState(5, 2000);

        // Row 7 is Exit; the left soft key answers yes and starts the outro, state 13.
        p.pick(7);
        p.waitState(12, 3000);
        p.key(-6);
        p.waitState(13, 2000);
        p.tap(20, 212); // the buy label, bottom left of the outro
        assertEquals(Phone.BUY_URL, p.exitUrl());
        p.waitFor("destroyed", 3000, p::destroyed);
    }
}
