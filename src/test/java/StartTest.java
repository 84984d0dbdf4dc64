/*
 * Follows start-up step by step. Two splash logos come first (state 1, pageIndex 0 then 1), then
 * the language menu (state 2). After it come the sound question (state 3), the loading bar (state
 * 4) and the main menu (state 5). One test picks Polski by keys and checks the label table against
 * the UTF resource. The other picks English by a tap and answers sound no.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import org.junit.Test;

/** Start-up: the splash logos, the language menu, the sound question and the loading bar. */
public class StartTest {
    @Test
    public void logosThenLanguagesKeysPickSecondAndSoundYes() throws IOException {
        Phone p = Phone.start();
        // A non-null background in state 1 means the first logo is shown.
        p.waitFor("logo_0", 2000, () -> p.state() == 1 && p.get("GameState", "background") != null);
        assertEquals(0, p.get("GameState", "pageIndex"));
        p.waitFor("logo_1", 5000, () -> (Integer) p.get("GameState", "pageIndex") == 1);
        assertEquals(1, p.state());
        p.waitState(2, 6000);
        assertArrayEquals(new String[] {"English", "Polski"}, p.rows());

        // Down then fire picks the second row, Polski.
        p.key(-2);
        p.key(-5);
        p.waitState(3, 5000);
        assertEquals("pl-PL", p.call(null, "LanguageManager", "getCurrentLangCode"));
        // Skips the first 65 UTF strings, so the next one read is label 65, the sound question.
        try (DataInputStream in = new DataInputStream(new FileInputStream("src/main/resources/res/lang/pl-PL_utf.txt"))) {
            for (int k = 0; k < 65; k++) in.readUTF();
            assertEquals(in.readUTF(), p.label(65));
        }
        assertEquals(p.label(65), Phone.text(p.get("GameState", "soundDialog")));

        // The left soft key answers yes and sets soundEnabled at once, before the loading bar
        // (state 4) runs.
        p.key(-6);
        assertTrue((Boolean) p.get("GameState", "soundEnabled"));
        p.waitState(4, 2000);
        p.waitState(5, 10000);
        // no buy item: the JAD has no buy link for pl-PL
        assertArrayEquals(new String[] {"Kosmiczny Gornik", "Dzungla", "Wieza Zagadek", "Opcje", "Pomoc", "O programie", "Wyjscie"}, p.rows());
    }

    @Test
    public void tapPicksLanguageAndSoundNoLeadsToFullMenu() {
        Phone p = Phone.start().toMainMenu(0, false);
        assertEquals("en-GB", p.call(null, "LanguageManager", "getCurrentLangCode"));
        assertEquals(false, p.get("GameState", "soundEnabled"));
        assertNotNull(p.get("GameState", "couponStore"));
        // English has a buy link in the JAD, so "Buy now" appears; with sound off the Options row
        // stays.
        assertArrayEquals(new String[] {"Space Miner", "Jungle Run", "Puzzle Tower", "Options", "Help", "About", "Buy now", "Exit"}, p.rows());
    }
}
