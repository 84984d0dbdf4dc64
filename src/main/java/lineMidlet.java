/*
 * MIDlet entry point that creates the main canvas once, shows it and runs it on its own thread.
 * Static helpers read application properties, fill GameState with the buy-link setup, unescape
 * backslash-u sequences, and end the app, optionally opening an exit URL. readProperty and exitApp
 * go through the instance set in startApp, so they work only after it has run.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class lineMidlet extends MIDlet {

    private static Display display;
    public static lineMidlet instance;
    private static MainCanvas gameCanvas;
    public static boolean exiting;
    private static Thread mainThread;

    public lineMidlet() {
        exiting = false;
    }

    public void startApp() {
        // startApp can be called again after a pause; the null check keeps it to one canvas and
        // one thread.
        if (gameCanvas == null) {
            try {
                gameCanvas = new MainCanvas();
            } catch (Exception ex) {
                ex.getMessage();
            }
            instance = this;
            getAppProperty("MIDlet-Version");
            display = Display.getDisplay(this);
            display.setCurrent(gameCanvas);
            mainThread = new Thread(gameCanvas);
            mainThread.start();
        }
    }

    public void pauseApp() {
    }

    /**
     * Buy-link properties are keyed by the current language code, and with no URL the link is off.
     * A label that is missing or empty after unescaping falls back to StringTable.labels[60]. The
     * menu and exit flags depend on whether C2M-BuySetup contains "menu" or "exit".
     */
    public static void readBuyConfig() {
        String buyUrl="";
        if ((buyUrl = lineMidlet.readProperty("C2M-URL-" + LanguageManager.getCurrentLangCode())) == null || buyUrl.length() <= 0) {
            GameState.hasBuyLink = false;
        } else {
            GameState.hasBuyLink = true;
            GameState.buyUrl = buyUrl;

            GameState.buyLabel = lineMidlet.unescapeUnicode(lineMidlet.readProperty("C2M-Label-" + LanguageManager.getCurrentLangCode()));
            if (GameState.buyLabel == null || GameState.buyLabel.length() < 1) {
                GameState.buyLabel = StringTable.labels[60];
            }
        }
        GameState.buyInMenu = lineMidlet.readProperty("C2M-BuySetup").indexOf("menu") >= 0;
        GameState.buyOnExit = lineMidlet.readProperty("C2M-BuySetup").indexOf("exit") >= 0;
    }

    /**
     * Returns "" instead of null for a missing property, so callers can use string methods on the
     * result.
     */
    public static String readProperty(String name) {
        String prop = lineMidlet.instance.getAppProperty(name);
        if (prop == null) {
            prop = "";
        }
        return prop;
    }

    /**
     * Only records the URL and raises the flags; destroyApp opens the URL when the app is
     * destroyed.
     */
    public static void setExitUrl(String url) {
        GameState.exitUrl = url;
        GameState.openExitUrl = true;
        exiting = true;
    }

    /**
     * Clears the URL flag so destroyApp opens nothing, then destroys the app.
     */
    public static void exitApp() {
        GameState.openExitUrl = false;
        exiting = true;
        instance.destroyApp(true);
    }

    public void destroyApp(boolean unconditional) {
        // platformRequest is asked to open the URL before notifyDestroyed; a failure is printed
        // and the app still ends.
        if (GameState.openExitUrl) {
            if (GameState.exitUrl != null) {
                try {
                    lineMidlet.instance.platformRequest(GameState.exitUrl);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        instance.notifyDestroyed();
    }

    /**
     * Replaces each backslash, u and four hex digits with that character; e.g. backslash, u, 0041
     * becomes A. Returns null for null or empty input. Non-hex digits make Integer.parseInt throw.
     */
    public static String unescapeUnicode(String in) {
        if (in == null || in.length() <= 0) {
            return null;
        }
        String out = in;

        if (in.indexOf("\\u") >= 0) {
            StringBuffer sb = new StringBuffer(out);

            int index = 0;
            char chars[] = new char[4];
            do {
                // index is already past the backslash when 'u' is checked. The backslash slot
                // receives the decoded char and the u plus its four digits are deleted, so
                // scanning resumes right after the new char.
                if (sb.charAt(index++) == '\\' && sb.charAt(index) == 'u') {

                    sb.getChars(index + 1, index + 5, chars, 0);
                    sb.setCharAt(index - 1, (char) Integer.parseInt(new String(chars), 16));
                    sb.delete(index, index + 5);
                }

            } while (index < sb.length());
            out = sb.toString();
        }
        return out;
    }
}
