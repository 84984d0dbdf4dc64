/*
 * Keeps shared program state in public static fields and has no methods, so any class can read or
 * overwrite a value, and it persists until reassigned. Fields without an initializer start at Java
 * defaults: 0, false or null, so every image, font, sprite, panel and dialog field starts as null.
 * The explicit initial values below are the starting settings for timing, layout, paging, loading,
 * sound and game selection.
 */
import javax.microedition.lcdui.Image;

public final class GameState
{
    public static int resumeState;
    public static int pauseColor;
    public static RecordStorage couponStore;
    public static String buyUrl;
    public static String buyLabel;
    public static boolean buyInMenu;
    public static boolean buyOnExit;
    public static String exitUrl;
    /**
     * Starts false, like soundEnabled and isLoading; hasBuyLink is the only boolean field here set
     * true at start.
     */
    public static boolean openExitUrl = false;
    /**
     * A long starting at 20; timeoutMs and startTime below are also longs.
     */
    public static long frameDelay = 20L;                               // frameDelay
    public static int topMargin = 0;
    public static int headerHeight = 0;
    public static int backButtonHeight = 0;
    public static int languageMenuHeight = 0;
    public static Image background = null;               // background
    public static Image logoImage;                                  // logoImage
    public static Image iconImage;                                  // iconImage
    public static Image buttonImage;                                  // buttonImage
    public static Dialog soundDialog;
    public static Image yesImage;
    public static Image noImage;
    public static BitmapFont titleFont;                              // titleFont
    public static BitmapFont bodyFont;                                  // bodyFont
    public static BitmapFont smallFont;                                  // smallFont
    /**
     * state and pageIndex both begin at 0.
     */
    public static int state = 0;
    public static int pageIndex = 0;                               // pageIndex
    public static long startTime = 0L;                               // startTime
    /**
     * Starts at 3000, while startTime starts at 0.
     */
    public static long timeoutMs = 3000L;                               // timeoutMs
    public static boolean isLoading = false;                             // isLoading
    public static boolean soundEnabled = false;
    public static int loadStep = 0;
    public static boolean hasBuyLink = true;
    public static int logoColor = 0;
    public static Image arrowImage;                                 // arrowImage
    public static Image backgroundImage;
    public static int backgroundX = 0;
    public static int backgroundY = 0;
    public static int backgroundAnchor = 0;
    public static Image previewImage = null;               // previewImage
    /**
     * Holds two entries, the same count as soundIsSfx, so one index picks a path and its flag
     * together: index 0 pairs "/res/snd/beep" with true, index 1 pairs "/res/snd/title" with
     * false. Adding or reordering entries in one array needs the same change in the other.
     */
    public static String[] soundPaths = { "/res/snd/beep", "/res/snd/title"
    };
    public static boolean[] soundIsSfx = { true, false };
    public static int loadingBarWidth;
    /**
     * Starts at -1, which no array index can equal, unlike the other int fields here that start at
     * 0.
     */
    public static int currentGame = -1;
    public static int soundItemIndex = 0;
    public static ScrollPanel mainPanel;                               // mainPanel
    public static Image headerImage;                               // headerImage
    public static Image footerImage;                               // footerImage
    public static ImageSprite cursorSprite;                         // cursorSprite
    public static ImageSprite leftSprite;                          // leftSprite
    public static ImageSprite rightSprite;                          // rightSprite
    public static Dialog couponDialog;
    public static ImageSprite upSprite;                           // upSprite
    public static ImageSprite downSprite;                             // downSprite
    public static ScrollPanel listPanel;                             // listPanel
    public static ImageSprite okSprite;                               // okSprite
    public static ScrollPanel detailPanel;                           // detailPanel
    public static ImageSprite cancelSprite;                         // cancelSprite
    public static ImageSprite nextSprite;                             // nextSprite
    public static Dialog exitDialog;
    public static ImageSprite exitYesSprite;
    public static ImageSprite exitNoSprite;
    public static Dialog confirmMenu;                               // confirmMenu
    public static ImageSprite resetYesSprite;
    public static ImageSprite resetNoSprite;
    public static Dialog buyDialog;
    public static ImageSprite buyYesSprite;
    public static ImageSprite buyNoSprite;
    public static int tickerWidth;
    public static int tickerOffset;
    public static boolean hasTicker;
    public static Image downButtonImage;
    public static int mainMenuHeight;
    public static int panelHeight;
    public static ImageSprite yesSprite;
    public static ImageSprite noSprite;
}
