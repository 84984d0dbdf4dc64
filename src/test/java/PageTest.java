import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Text pages: a game's page, help and about, and the pause screen over a page. */
public class PageTest {
    @Test
    public void gamePageScrollsPausesAndGoesBack() {
        Phone p = Phone.start().toMainMenu(0, true);
        p.pick(1);
        p.waitState(6, 3000);
        assertEquals(5, p.get("GameState", "lastPage"));
        Object panel = p.get("GameState", "mainPanel");
        assertEquals(p.label(4 * (5 - 1) + 1), Phone.text(panel));

        p.key(-2);
        p.waitFor("scrolled down", 2000, () -> (Integer) Phone.field(panel, "scrollPos") > 0);
        p.key(-1);
        p.waitFor("scrolled up", 2000, () -> (Integer) Phone.field(panel, "scrollPos") == 0);

        p.hideAndShow();
        p.waitState(17, 2000);
        p.key(-5);
        p.waitState(6, 2000);

        p.key(-7);
        p.waitState(5, 2000);
    }

    @Test
    public void helpAndAboutShowTheirTexts() {
        Phone p = Phone.start().toMainMenu(0, true);
        p.pick(4);
        p.waitState(10, 3000);
        assertEquals(p.label(71), Phone.text(p.get("GameState", "detailPanel")));
        p.key(-7);
        p.waitState(5, 2000);

        for (int i = 0; i < 5; i++) p.key(-2);
        p.key(-5);
        p.waitState(9, 3000);
        String about = Phone.text(p.get("GameState", "listPanel"));
        assertEquals("Game Coupons 1.0.0. (c) Line Games. All rights reserved.", about);
        assertTrue(p.label(70).contains("%version"));
        p.key(-7);
        p.waitState(5, 2000);
    }
}
