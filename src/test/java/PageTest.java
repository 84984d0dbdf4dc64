import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;

import org.junit.Test;

/** Text pages: a game's page, help and about, and the pause screen over a page. */
public class PageTest {
    @Test
    public void gamePageScrollsPausesAndGoesBack() {
        Phone p = Phone.start().toMainMenu(0, true);
        p.pick(1);
        p.waitState(6, 3000);
        // Picking row 1 sets currentGame to 5.
        assertEquals(5, p.get("GameState", "currentGame"));
        Object panel = p.get("GameState", "mainPanel");
        // The page text is label 4 * (game - 1) + 1, which is label 17 for game 5.
        assertEquals(p.label(4 * (5 - 1) + 1), Phone.text(panel));

        p.key(-2);
        // Scrolling is checked on scrollPos, because the key only moves it by the next step.
        p.waitFor("scrolled down", 2000, () -> (Integer) Phone.field(panel, "scrollPos") > 0);
        p.key(-1);
        p.waitFor("scrolled up", 2000, () -> (Integer) Phone.field(panel, "scrollPos") == 0);

        // Hiding the canvas pauses the game in state 17, and fire (-5) resumes the page in state
        // 6.
        p.hideAndShow();
        p.waitState(17, 2000);
        p.key(-5);
        p.waitState(6, 2000);

        p.key(-7);
        p.waitState(5, 2000);
    }

    @Test
    public void helpAndAboutShowTheirTexts() throws Throwable {
        Phone p = Phone.start().toMainMenu(0, true);
        p.pick(4);
        p.waitState(10, 3000);
        Object panel = p.get("GameState", "detailPanel");
        assertEquals(p.label(71), Phone.text(panel));
        // a text ending in a word as wide as the page, or wider, wraps: one of these lengths ends at the page's edge
        Object font = Phone.field(p.get("GameState", "titleFont"), "font");
        // The public lookup only works if wrapText is a public method of a public class.
        MethodHandle wrap = MethodHandles.publicLookup().unreflect(font.getClass().getMethod("wrapText", String.class, int.class));
        int width = (Integer) Phone.field(panel, "width");
        // The test passes as long as no length from 1 to 40 throws.
        for (int n = 1; n <= 40; n++) wrap.invoke(font, "Coupons: " + "M".repeat(n), width);
        p.key(-7);
        p.waitState(5, 2000);

        // Five downward presses move the selection to row 5, About, and fire opens it.
        for (int i = 0; i < 5; i++) p.key(-2);
        p.key(-5);
        p.waitState(9, 3000);
        String about = Phone.text(p.get("GameState", "listPanel"));
        assertEquals("Game Coupons 1.0.0. (c) Line Games. All rights reserved.", about);
        // Label 70 holds a %version placeholder, and the about text above shows it filled.
        assertTrue(p.label(70).contains("%version"));
        p.key(-7);
        p.waitState(5, 2000);
    }

    @Test
    public void aTextAsTallAsItsPageShowsItsBackButton() {
        // on a 176 x 218 canvas the help text wraps to just the page's height
        Phone p = Phone.start("lineMidlet.jad", "--appclasspath", Phone.profile("61,1\n63,1\n21,176,218\n")).toMainMenu(0, false);
        p.pick(4);
        p.waitState(10, 3000);
        Object panel = p.get("GameState", "detailPanel");
        // The text height equals the page height, which is the edge case where the back button
        // still has to be shown.
        assertEquals(Phone.field(panel, "height"), Phone.field(panel, "textHeight"));
        // The back button sits at the bottom right, inside the 218-pixel height.
        p.tap(150, 208);
        p.waitState(5, 2000);
    }
}
