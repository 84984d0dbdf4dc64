import javax.microedition.lcdui.Image;

public final class GameState
{
    public static int selectedIndex;                                    // selectedIndex
    public static int lastKey;                                       // lastKey
    public static RecordStorage currentMenu;
    public static String playerName;                                        // playerName
    public static String message;                                        // message
    public static boolean soundOn;                                       // soundOn
    public static boolean vibrateOn;
    public static String languageCode;                                        // languageCode
    public static boolean paused = false;                              // paused
    public static long frameDelay = 20L;                               // frameDelay
    public static boolean gameOver = false;                             // gameOver
    public static int score = 0;                                  // score
    public static int lives = 0;                                  // lives
    public static int level = 0;                                      // level
    public static int coins = 0;                                  // coins
    public static int speed = 0;                                      // speed
    public static int combo = 0;                                      // combo
    public static Image background = null;               // background
    public static Image logoImage;                                  // logoImage
    public static Image iconImage;                                  // iconImage
    public static Image buttonImage;                                  // buttonImage
    public static Image cursorImage;                                  // cursorImage
    public static Image tileImage;                                   // tileImage
    public static Image fontImage;                                       // fontImage
    public static Dialog mainMenu;                           // mainMenu
    public static Image playerSprite;                           // playerSprite
    public static Image enemySprite;                           // enemySprite
    public static BitmapFont titleFont;                              // titleFont
    public static BitmapFont bodyFont;                                  // bodyFont
    public static BitmapFont smallFont;                                  // smallFont
    public static int frameCounter = 0;                               // frameCounter
    public static int pageIndex = 0;                               // pageIndex
    public static long startTime = 0L;                               // startTime
    public static long timeoutMs = 3000L;                               // timeoutMs
    public static boolean isLoading = false;                             // isLoading
    public static boolean isRunning = false;                          // isRunning
    public static int volume = 0;                                      // volume
    public static boolean firstRun = true;                           // firstRun
    public static int retryCount = 0;                               // retryCount
    public static Image arrowImage;                                 // arrowImage
    public static Image checkImage;                                  // checkImage
    public static int itemCount = 0;                             // itemCount
    public static int rowCount = 0;                           // rowCount
    public static int columnCount = 0;                             // columnCount
    public static Image previewImage = null;               // previewImage
    public static String[] soundPaths = { "/res/snd/beep", "/res/snd/title"
    };
    public static boolean[] soundLoopFlags = { true, false };
    public static int maxPages;                              // maxPages
    public static int lastPage = -1;                              // lastPage
    public static int pendingAction = 0;                              // pendingAction
    public static ScrollPanel mainPanel;                               // mainPanel
    public static Image headerImage;                               // headerImage
    public static Image footerImage;                               // footerImage
    public static ImageSprite cursorSprite;                         // cursorSprite
    public static ImageSprite leftSprite;                          // leftSprite
    public static ImageSprite rightSprite;                          // rightSprite
    public static Dialog settingsMenu;                            // settingsMenu
    public static ImageSprite upSprite;                           // upSprite
    public static ImageSprite downSprite;                             // downSprite
    public static ScrollPanel listPanel;                             // listPanel
    public static ImageSprite okSprite;                               // okSprite
    public static ScrollPanel detailPanel;                           // detailPanel
    public static ImageSprite cancelSprite;                         // cancelSprite
    public static ImageSprite nextSprite;                             // nextSprite
    public static Dialog pauseMenu;                              // pauseMenu
    public static ImageSprite prevSprite;                           // prevSprite
    public static ImageSprite helpSprite;                           // helpSprite
    public static Dialog confirmMenu;                               // confirmMenu
    public static ImageSprite scoreSprite;                           // scoreSprite
    public static ImageSprite timerSprite;                        // timerSprite
    public static Dialog gameOverMenu;                            // gameOverMenu
    public static ImageSprite iconSprite;                              // iconSprite
    public static ImageSprite badgeSprite;                               // badgeSprite
    public static int scrollX;                              // scrollX
    public static int scrollY;                              // scrollY
    public static boolean needsRedraw;                               // needsRedraw
    public static Image downButtonImage;
    public static int volumeLevel;
    public static int panelHeight;
    public static ImageSprite yesSprite;
    public static ImageSprite noSprite;
}
