/*
 * Two tests run in name order because of NAME_ASCENDING, and they share one file-backed record
 * store. Test a answers the coupon dialog, first no and then yes, and checks the coupon URL and
 * the store's mark. Test b sees the other dialog text for a taken coupon. It then clears the mark
 * through options, where the reset's no answer keeps it and yes clears it, and finds the first
 * dialog text again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The coupon step and the reset option; the record store is kept on disk between the two runs. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CouponTest {
    /**
     * Runs once for the class, so both tests' "--rms file" store lands in the same fresh home
     * directory.
     */
    @BeforeClass
    public static void recordStoreInTemporaryHome() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
    }

    /**
     * Picks the first game (state 6), and the left soft key -6 opens the coupon dialog (state 7).
     */
    private static Phone openSpaceMiner() {
        Phone p = Phone.start("lineMidlet.jad", "--rms", "file").toMainMenu(0, true);
        p.pick(0);
        p.waitState(6, 3000);
        p.key(-6);
        p.waitState(7, 2000);
        return p;
    }

    private static byte[] record(Phone p) {
        return (byte[]) Phone.field(p.get("GameState", "couponStore"), "record");
    }

    @Test
    public void a_couponNoReturnsYesHandsOverUrlAndMarksGame() {
        Phone p = openSpaceMiner();
        assertEquals(true, p.call(p.get("GameState", "couponStore"), null, "loadRecord"));
        assertEquals(p.label(72), Phone.text(p.get("GameState", "couponDialog")));
        // The right soft key -7 answers no and goes back to the game page; -6 reopens the dialog
        // and then answers yes.
        p.key(-7);
        p.waitState(6, 2000);
        p.key(-6);
        p.waitState(7, 2000);
        p.key(-6);

        String text = Phone.coupon(p.exitUrl());
        // The 15-digit handset id with the "t" tail gives 15+1+4+1+13+1+5+1+1 = 42 characters.
        assertTrue(text, text.matches("356938035643809\\|1024\\|\\d{13}\\|en-GB\\|t"));
        // Byte 1 of the stored record is the mark that test b reads and resets.
        assertEquals(1, record(p)[2 - 1]);
        p.waitFor("destroyed", 3000, p::destroyed);
    }

    @Test
    public void b_takenCouponAsksAgainAndResetClearsIt() {
        Phone p = openSpaceMiner();
        assertEquals(p.label(73), Phone.text(p.get("GameState", "couponDialog")));
        p.key(-7);
        p.waitState(6, 2000);
        p.key(-7);
        p.waitState(5, 2000);

        // Options (row 3, state 11), then the reset row (1), which asks in state 14.
        p.pick(3);
        p.waitState(11, 2000);
        p.pick(1);
        p.waitState(14, 2000);
        assertEquals(p.label(66), Phone.text(p.get("GameState", "confirmMenu")));
        p.key(-7);
        p.waitState(11, 2000);
        assertEquals(1, record(p)[1]);
        p.pick(1);
        p.waitState(14, 2000);
        p.key(-6);
        p.waitState(11, 2000);
        assertEquals(0, record(p)[1]);

        p.key(-7);
        p.waitState(5, 2000);
        p.pick(0);
        p.waitState(6, 2000);
        p.key(-6);
        p.waitState(7, 2000);
        assertEquals(p.label(72), Phone.text(p.get("GameState", "couponDialog")));
    }
}
