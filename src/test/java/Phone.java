import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/** Runs lineMidlet in headless MicroEmulator; its classes are reached through the emulator's MIDlet loader. */
final class Phone {
    /**
     * The buy link the JAD gives for en-GB.
     */
    static final String BUY_URL = "http://shop.server.example/shp/buy/en-GB";
    /**
     * Only one MIDlet can run per JVM, so a new start first closes the previous one.
     */
    private static Phone last;
    final MIDlet midlet;
    private final ClassLoader loader;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
        this.loader = midlet.getClass().getClassLoader();
    }

    static Phone start() {
        return start("lineMidlet.jad");
    }

    /** Starts a new run with the given JAD; host options (--rms file, --appclasspath DIR) go before the class name. */
    static Phone start(String jad, String... before) {
        // Closing the previous run also stops its loop thread, which would otherwise keep reading
        // the emulator's static state.
        if (last != null) last.close();
        // The host options go first, then the MIDlet class, then --propertiesjad with its file.
        String[] args = new String[before.length + 3];
        System.arraycopy(before, 0, args, 0, before.length);
        args[before.length] = "lineMidlet";
        args[before.length + 1] = "--propertiesjad";
        args[before.length + 2] = jad;
        Headless.main(args);
        // The MIDlet the emulator has just started; its class loader is kept for all reflective
        // lookups.
        return last = new Phone(MIDletBridge.getCurrentMIDlet());
    }

    /** The RGB of a pixel of the host's screen, as last painted. */
    static int pixel(int x, int y) {
        Object screen = DeviceFactory.getDevice().getDeviceDisplay();
        EmulatorContext context = (EmulatorContext) field(screen, "context");
        // The mask drops the alpha byte, so the result can be compared with plain 0xRRGGBB values.
        return ((BufferedImage) ((J2SEMutableImage) context.getDisplayComponent().getDisplayImage()).getImage()).getRGB(x, y) & 0xFFFFFF;
    }

    /** A copy of the repository's JAD with one property set to another value. */
    static String jad(String key, String value) {
        try {
            Path out = Files.createTempFile("line", ".jad");
            // With (?m), ^ and $ match at each line, so the whole "key: value" line is replaced.
            // If the key is missing the copy is unchanged, and key is read as a regex.
            String text = Files.readString(Path.of("lineMidlet.jad")).replaceAll("(?m)^" + key + ":.*$", key + ": " + value);
            Files.writeString(out, text);
            return out.toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A folder holding only a /boxal.inf with these lines, for --appclasspath: it is found before the shipped one. */
    static String profile(String lines) {
        try {
            Path dir = Files.createTempDirectory("profile");
            // Profile lines are written exactly as given, so callers include the newlines and any
            // blank or key-only lines.
            Files.writeString(dir.resolve("boxal.inf"), lines);
            return dir.toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Through the splash, picks a language row by a tap, answers the sound question by its soft key, waits for the main menu. */
    Phone toMainMenu(int language, boolean sound) {
        // The states are 2 for the language menu, 3 for the sound question and 5 for the main
        // menu; the long timeouts cover the splash and loading.
        waitState(2, 15000);
        pick(language);
        waitState(3, 5000);
        key(sound ? -6 : -7);
        waitState(5, 15000);
        return this;
    }

    /**
     * Ends this run as the exit item does, so that another can start in this JVM. Once the MIDlet is destroyed
     * the host no longer serves its repaints, and its loop waits in serviceRepaints: it is woken and must end.
     */
    void close() {
        // exitApp is skipped if the run already ended, for example after an exit or buy test.
        if (!destroyed()) call(null, "lineMidlet", "exitApp");
        waitFor("destroyed", 6000, this::destroyed);
        Thread loop = (Thread) get("lineMidlet", "mainThread");
        // The interrupt wakes the loop thread from serviceRepaints so it can end.
        loop.interrupt();
        waitFor("the MIDlet's loop to end", 3000, () -> !loop.isAlive());
    }

    boolean destroyed() {
        return MIDletBridge.getMIDletContext(midlet) == null;
    }

    Object get(String cls, String field) {
        try {
            // The class is loaded through the MIDlet's loader, because the same name on the test
            // class path would be a different class. Only static fields are read.
            Field f = loader.loadClass(cls).getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object field(Object target, String field) {
        try {
            // The search walks up the superclasses and rethrows at Object if no class declares the
            // field.
            for (Class<?> c = target.getClass(); ; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(field);
                    f.setAccessible(true);
                    return f.get(target);
                } catch (NoSuchFieldException e) {
                    // If the field is not found even on the topmost class, the lookup fails and
                    // the test fails with an AssertionError.
                    if (c.getSuperclass() == null) throw e;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    Object call(Object target, String cls, String method) {
        try {
            // getMethod finds only public methods, including inherited ones, and only ones with no
            // parameters. A null target means a static call on cls.
            Method m = (target == null ? loader.loadClass(cls) : target.getClass()).getMethod(method);
            m.setAccessible(true);
            return m.invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    int state() {
        return (Integer) get("GameState", "state");
    }

    String label(int k) {
        return ((String[]) get("StringTable", "labels"))[k];
    }

    /** The text a Dialog or ScrollPanel shows, its wraps undone. */
    static String text(Object shown) {
        byte[] data = (byte[]) field(shown, "textData");
        // The first 4 bytes of textData are skipped, and each '\r' wrap mark becomes a space, so
        // the result can be compared with a label. Bytes are read with the platform's default
        // charset.
        return new String(data, 4, data.length - 4).replace('\r', ' ');
    }

    /** The labels of the current menu's rows, in order. */
    String[] rows() {
        Object[] items = (Object[]) field(get("MenuScroller", "current"), "items");
        String[] out = new String[items.length];
        // Empty menu slots stay null, so arrays keep their length.
        for (int i = 0; i < items.length; i++) out[i] = items[i] == null ? null : (String) call(items[i], null, "getLabel");
        return out;
    }

    void waitFor(String what, long ms, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + ms;
        // The condition is checked before the deadline, so a condition that is already true passes
        // even with a zero timeout.
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what + " (state " + state() + ")");
            sleep(20);
        }
    }

    void waitState(int s, long ms) {
        waitFor("state " + s, ms, () -> state() == s);
        sleep(150); // a frame or two, to paint the state's touch regions
    }

    private DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /**
     * Waits, as a user waits for a still screen, until the MIDlet's loop sleeps between steps and no menu scroll is under way:
     * a key pressed during a step (one that loads a beep takes a while) is cleared at its end, one during a scroll is ignored.
     */
    private void waitStill() {
        Thread loop = (Thread) get("lineMidlet", "mainThread");
        // The screen counts as still only when no scroll is pending and the loop thread is inside
        // MainCanvas.sleep, found by scanning its stack.
        waitFor("a still screen", 5000, () -> get("MenuScroller", "scrollOffset").equals(get("MenuScroller", "targetOffset"))
                && Arrays.stream(loop.getStackTrace()).anyMatch(e -> e.getClassName().equals("MainCanvas") && e.getMethodName().equals("sleep")));
    }

    /** A key as the host sends it, on a still screen: pressed, taken by the next step, released. */
    void key(int code) {
        waitStill();
        DisplayAccess display = display();
        display.keyPressed(code);
        sleep(120);
        // If the key ended the MIDlet there is no longer a display to take the release.
        if (!destroyed()) display.keyReleased(code);
        sleep(80);
    }

    /** A tap, on a still screen. */
    void tap(int x, int y) {
        // Taps wait for a still screen for the same reason keys do.
        waitStill();
        display().pointerPressed(x, y);
        sleep(60);
        if (!destroyed()) display().pointerReleased(x, y);
        sleep(150);
    }

    /** A drag in steps of dy pixels, each taken by the MIDlet's loop before the next. */
    void drag(int x, int y, int dy, int steps) {
        // There is no wait for a still screen here, because a drag is meant to start a scroll.
        display().pointerPressed(x, y);
        sleep(60);
        for (int i = 1; i <= steps; i++) {
            // The pointer moves dy * i from the start point, so 4 steps of -40 pixels end 160
            // pixels higher.
            display().pointerDragged(x, y + dy * i);
            sleep(60);
        }
        display().pointerReleased(x, y + dy * steps);
        sleep(150);
    }

    /** Hides the canvas behind another screen, then shows it again, as an incoming call would. */
    void hideAndShow() {
        // Any other Displayable works here, since the MIDlet only sees its canvas being hidden and
        // shown.
        display().setCurrent(new Form("call"));
        sleep(200);
        display().setCurrent((javax.microedition.lcdui.Displayable) get("lineMidlet", "gameCanvas"));
        sleep(200);
    }

    /** Taps the middle of the current menu's n-th row, which must be on screen. */
    void pick(int n) {
        waitStill();
        Object layout = field(get("MenuScroller", "current"), "layout");
        int top = (Integer) field(layout, "top");
        int pitch = (Integer) field(layout, "labelWidth");
        int scrolled = (Integer) get("MenuScroller", "scrollOffset");
        // labelWidth is used as the row pitch. For example, with top 40, pitch 20 and scrolled 0,
        // row 2 is tapped at y = 40 + 40 + 10 = 90.
        tap((Integer) field(layout, "width"), top - scrolled + pitch * n + pitch / 2);
    }

    /** The URL the MIDlet keeps for platformRequest, once it has asked to exit. */
    String exitUrl() {
        // exitUrl is only meaningful once exiting is true, so the test waits for that first.
        waitFor("exit", 5000, () -> (Boolean) get("lineMidlet", "exiting"));
        return (String) get("GameState", "exitUrl");
    }

    /** The coupon text inside a coupon URL. */
    static String coupon(String url) {
        String server = "http://shop.server.example/shp/ota/serve/midlet/";
        // Any other shape of URL fails the test and shows the URL.
        if (!url.startsWith(server) || !url.endsWith("/file.jad")) throw new AssertionError(url);
        // The part between the server prefix and "/file.jad" is decoded as standard Base64.
        return new String(Base64.getDecoder().decode(url.substring(server.length(), url.length() - "/file.jad".length())));
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt here means the test thread was stopped, so the test is failed.
            throw new AssertionError(e);
        }
    }
}
