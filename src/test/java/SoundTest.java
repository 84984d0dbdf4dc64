import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;

import org.junit.Test;

/** The sound job: with sound on each command starts the beep, with sound off none does. The JVM's audio output is ALSA's null device. */
public class SoundTest {
    /**
     * This is the value of MMAPI's Player.STARTED.
     */
    private static final int STARTED = 400;

    private static Object beepPlayer(Phone p) {
        Object[] players = (Object[]) p.get("SoundManager", "players");
        // Slot 0 holds the beep player, and the array is null until a sound is loaded.
        return players == null ? null : players[0];
    }

    /** The beep player's state, or -1 while there is no player. */
    private static int beepState(Phone p) {
        Object player = beepPlayer(p);
        return player == null ? -1 : (Integer) p.call(player, null, "getState");
    }

    /** After a command: the beep player starts (the first load also starts Java Sound's synthesizer), then its one-note tune ends. */
    private static void beeps(Phone p) {
        // The first wait is long because the first load also starts the synthesizer.
        p.waitFor("a beep player to start", 10000, () -> beepState(p) == STARTED);
        p.waitFor("the beep to end", 3000, () -> beepState(p) != STARTED);
    }

    @Test
    public void withSoundOnEveryCommandBeeps() {
        Phone p = Phone.start().toMainMenu(0, true);
        p.pick(0);
        beeps(p);
        p.waitState(6, 3000);
        p.key(-7);
        beeps(p);
        p.waitState(5, 3000);
        p.pick(0);
        beeps(p);
    }

    @Test
    public void withSoundOffACommandStartsNone() {
        Phone p = Phone.start().toMainMenu(0, false);
        p.pick(0);
        // No beep may start during a window of about one second, made of 50 checks 20 ms apart.
        for (int i = 0; i < 50; i++, Phone.sleep(20)) assertTrue("no beep starts", beepState(p) != STARTED);
        p.waitState(6, 3000);
    }

    @Test
    public void withSfxFormatZeroTheBeepIsMidi() {
        // The profile sets 63 to 0 where the other tests set 1, and the test checks that a beep
        // still starts.
        Phone p = Phone.start("lineMidlet.jad", "--appclasspath", Phone.profile("61,1\n63,0\n80,1\n81,1\n82,1\n")).toMainMenu(0, true);
        p.pick(0);
        beeps(p);
    }

    @Test
    public void aSinglePlayerStoppedButNotClosedOnStopIsClosedWhenReplaced() throws Exception {
        String dir = Phone.profile("61,1\n63,1\n80,1\n82,1\n");
        Files.createDirectories(Path.of(dir, "res/snd"));
        // a beep of one 10 s note, so that the next command stops it while it plays
        Files.write(Path.of(dir, "res/snd/beep.mid"), HexFormat.of().parseHex("4d546864000000060000000100604d54726b0000000d00903c408f00803c4000ff2f00"));
        Phone p = Phone.start("lineMidlet.jad", "--appclasspath", dir).toMainMenu(0, true);
        p.pick(0);
        p.waitFor("a beep player to start", 10000, () -> beepState(p) == STARTED);
        Object first = beepPlayer(p);
        p.waitState(6, 3000);
        p.key(-7);
        // A new player object must be started, so the test also checks that the first player was
        // replaced and not reused.
        p.waitFor("the next beep to start", 10000, () -> beepPlayer(p) != first && beepState(p) == STARTED);
        // 0 is MMAPI's Player.CLOSED.
        assertEquals("the replaced player is closed", 0, p.call(first, null, "getState"));
    }
}
