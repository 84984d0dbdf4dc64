import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The sound job: with sound on each command starts the beep, with sound off none does. The JVM's audio output is ALSA's null device. */
public class SoundTest {
    private static final int STARTED = 400;

    /** The beep player's state, or -1 while there is no player. */
    private static int beepState(Phone p) {
        Object player = ((Object[]) p.get("SoundManager", "players"))[0];
        return player == null ? -1 : (Integer) p.call(player, null, "getState");
    }

    /** After a command: the beep player starts (the first load also starts Java Sound's synthesizer), then its one-note tune ends. */
    private static void beeps(Phone p) {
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
        for (int i = 0; i < 50; i++, Phone.sleep(20)) assertTrue("no beep starts", beepState(p) != STARTED);
        p.waitState(6, 3000);
    }
}
