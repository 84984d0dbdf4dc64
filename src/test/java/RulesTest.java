/*
 * Runs the MIDlet with altered JAD properties and profile files. A coupon text's length is made a
 * multiple of three, so its Base64 form needs no '=' padding. Profile "3,1" together with BuySetup
 * "exit" drops the sound question and the Options and Buy items. Blank and key-only profile lines
 * are read, and a key-code line (key 41) replaces the default keys.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules the jobs rest on: coupon padding, the menu without sound or buy item, own key codes. */
public class RulesTest {
    /**
     * Changes only the C2M-HandsetId property, so the handset id's length decides the padding
     * tail.
     */
    private static String couponWithHandset(String handset) {
        Phone p = Phone.start(Phone.jad("C2M-HandsetId", handset)).toMainMenu(0, false);
        p.pick(0);
        p.waitState(6, 3000);
        p.key(-6);
        p.waitState(7, 2000);
        p.key(-6);
        String text = Phone.coupon(p.exitUrl());
        p.waitFor("destroyed", 3000, p::destroyed);
        return text;
    }

    @Test
    public void couponTextIsPaddedToAMultipleOfThree() {
        String bp = couponWithHandset("35693803564380");
        // 14 digits plus "|1024|", 13 digits, "|en-GB|" is 40 characters, so "bp" brings it to 42;
        // with 16 digits it is already 42 and no tail is added.
        assertEquals(42, bp.length());
        assertEquals(true, bp.matches("35693803564380\\|1024\\|\\d{13}\\|en-GB\\|bp"));
        String none = couponWithHandset("3569380356438090");
        assertEquals(42, none.length());
        assertEquals(true, none.matches("3569380356438090\\|1024\\|\\d{13}\\|en-GB\\|"));
    }

    @Test
    public void withoutSoundOrMenuBuySetupTheQuestionAndItemsAreLeftOut() {
        Phone p = Phone.start(Phone.jad("C2M-BuySetup", "exit"), "--appclasspath", Phone.profile("3,1\n"));
        // With no sound question, picking a language leads straight to the main menu, so
        // toMainMenu cannot be used.
        p.waitState(2, 15000);
        p.pick(0);
        p.waitState(5, 10000);
        assertArrayEquals(new String[] {"Space Miner", "Jungle Run", "Puzzle Tower", "Help", "About", "Exit", null}, p.rows());
    }

    @Test
    public void profileKeyOnlyAndBlankLinesAreRead() {
        // The "3" line has no value and an empty line sits between entries; SoundManager.skipGc
        // being set shows the later lines were still read.
        Phone p = Phone.start("lineMidlet.jad", "--appclasspath", Phone.profile("61,1\n\n63,1\n3\n"));
        p.toMainMenu(0, false); // the sound question shows only when the profile is applied
        assertEquals(true, p.get("SoundManager", "skipGc"));
    }

    @Test
    public void profileKeyCodesReplaceTheDefaultOnes() {
        Phone p = Phone.start("lineMidlet.jad", "--appclasspath",
                Phone.profile("61,1\n63,1\n41,21,22,23,24,25,26,27,48,49,50,51,52,53,54,55,56,57,35,42\n"));
        p.waitState(2, 15000);
        // Key 25 moves down; the default fire key -5 then leaves the language menu (state 2)
        // unchanged.
        p.key(25);
        p.key(-5);
        assertEquals(2, p.state());
        // Key 23 now selects, taking the second row, and 21 answers the sound question yes.
        p.key(23);
        p.waitState(3, 2000);
        assertEquals("pl-PL", p.call(null, "LanguageManager", "getCurrentLangCode"));
        p.key(21);
        p.waitState(4, 2000);
        assertEquals(true, p.get("GameState", "soundEnabled"));
    }
}
