/*
 * Runs the application's screen and main loop on a full-screen canvas. A thread calls run, and
 * each tick it turns buffered pointer and key input into menu actions, advances the current
 * numbered state, repaints, then sleeps to keep a steady frame time. The pointer and key callbacks
 * only record input in static fields; the loop reads and clears that input, so it takes effect on
 * the next tick. setState builds the images, menus, panels and dialogs a state needs before
 * switching GameState.state, and paint draws whichever state is current, rebuilding the touch
 * regions each frame. The splash and exit logos, the loading bar, the scrolling ticker and the
 * swinging marquee text are all timed from the loop and the system clock.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All mutable state is static, so the canvas acts as a single instance, which run publishes
 * through instance.
 */
public final class MainCanvas extends Canvas implements Runnable {

    /**
     * Layout shared by the main menu list and the popup list; setState(2) creates it, and it is
     * null before that.
     */
    private static MenuItem leftPanel;
    /**
     * Layout for the language list, which starts at the top margin with no header image above it.
     */
    private static MenuItem rightPanel;
    private static MainCanvas instance;

    /**
     * Point where the current press began; a release counts as a tap only if it stays within 30
     * pixels of this point on both axes.
     */
    private static int pressX = -1;
    private static int pressY = -1;
    /**
     * Pointer position before the latest move; together with curX/curY it gives the drag delta
     * sent to widgetList.
     */
    private static int prevX = -1;
    private static int prevY = -1;
    private static int curX = -1;
    private static int curY = -1;
    /**
     * Pointer phase waiting for the loop: 0 idle, 1 pressed, 2 released, 3 dragging. Only the
     * release case resets it to 0.
     */
    private static int touchState;
    /**
     * Phase before the latest pointer event, used to tell a tap release from a drag release.
     */
    private static int prevTouchState;

    /**
     * Component under the pointer at press time; a drag that leaves it refreshes the menu items.
     */
    private static Component pressedHotspot = null;
    /**
     * Internal key code from keyPressed for the next tick, or 0 when there is none; the loop
     * clears it after every tick.
     */
    private static int pendingKey = 0;
    /**
     * Off-screen image used when double buffering is on; run sizes it once.
     */
    private static Image buffer = null;
    /**
     * Shared list that receives drag events; list views and scroll panels get it as their
     * listeners.
     */
    private static ItemList widgetList;
    /**
     * Logical screen size, taken from the configured fixed size or from the canvas size; all
     * layout is derived from it.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    /**
     * creates the widget list that receives pointer drags
     */
    public MainCanvas() {
	widgetList = new ItemList();
    }

    /**
     * updates touch hit-tests and drives the fixed-timestep state loop
     */
    public final void run() {
	// Switches to full screen and shows the first splash logo before the config and the screen
	// size are read; state 1 only loads an image, so it needs neither.
	setFullScreenMode(true);
	setState(1);

	SoundManager.loadConfig();
	// Set only here, so instance stays null until run starts.
	instance = this;

	// A configured fixed size overrides the canvas size, so the layout and the back buffer can
	// differ from the real display.
	if (SoundManager.fixedSize) {
	    screenWidth = SoundManager.fixedWidth;
	    screenHeight = SoundManager.fixedHeight;
	} else {
	    screenWidth = instance.getWidth();
	    screenHeight = instance.getHeight();
	}

	// The back buffer is sized once, at this point.
	buffer = Image.createImage(screenWidth, screenHeight);

	long startTime = System.currentTimeMillis();

	// Each pass is one tick: pointer handling, state logic, a synchronous repaint, then a sleep.
	// The loop ends when lineMidlet.exiting becomes true, and the app is destroyed after that.
	while (!lineMidlet.exiting) {
	    // Tick start time; the time the tick's work took is subtracted from the frame delay.
	    startTime = System.currentTimeMillis();

	    if (!SoundManager.skipGc) {
		System.gc();
	    }

	    // Keypad phones ignore pointer events, so all touch handling is skipped on them.
	    if (!SoundManager.keypadPhone) {
	      if (MenuScroller.current != null) {
		// Keeps the active list view dispatching to the same widgetList that the drag code feeds.
		MenuScroller.current.listeners = widgetList;
	      }

	      switch (touchState) {
	      // Release: if the pointer never dragged, or the drag ended within 30 pixels of the press
	      // on both axes, it is a tap at the release point. Example: press at (100,100) and
	      // release after dragging to (120,110) gives 20 and 10, so it is a tap; releasing at
	      // (140,100) gives 40, so there is no tap.
	      case 2:
		TouchRegions.updateAll();

		if (prevTouchState != 3 || (Math.abs(curX - pressX) < 30 && Math.abs(curY - pressY) < 30)) {
		  // hitId records the region id and value under the point; a value of -1 means nothing was
		  // hit, and then no command is sent.
		  TouchRegions.hitId(curX, curY);

		  if (TouchRegions.getLastValue() != -1) {
		    CommandHandler.handleCommand(TouchRegions.getLastId(), TouchRegions.getLastValue());
		  }
		}

		// Only a release returns to idle; press and drag stay set across ticks until the next
		// pointer event.
		touchState = 0;
		break;

	      // Press: refreshes the menu items and remembers which component is under the pointer,
	      // for the drag check.
	      case 1:
		MenuScroller.refreshItems();
		pressedHotspot = TouchRegions.hitComponent(curX, curY);
		break;

	      // Drag: if the pointer leaves the pressed component, or is over no component, the menu
	      // items are refreshed before the drag is forwarded.
	      case 3:
		TouchRegions.updateAll();
		Component hotspot = null;
		boolean resetInteraction = false;

		if ((hotspot = TouchRegions.hitComponent(curX, curY)) == null) {
		  resetInteraction = true;
		} else if (hotspot != pressedHotspot) {
		  resetInteraction = true;
		}

		if (resetInteraction) {
		  MenuScroller.refreshItems();
		}

		if (MenuScroller.current != null) {
		  // While dragging, the active list uses the configured drag scroll speed.
		  MenuScroller.current.scrollSpeed = SoundManager.dragSpeed;
		}

		// The delta is the move since prevX/prevY. Copying current into previous afterwards makes
		// later ticks without a new drag event send a zero delta.
		widgetList.dispatchDrag(curX, curY, curX - prevX, curY - prevY);
		prevY = curY;
		prevX = curX;
		break;

	      default:
		TouchRegions.updateAll();
		break;
	      }

	      if (widgetList.items != null) {
		widgetList.items.removeAllElements();
	      }

	    }

	    // State logic. Most states read pendingKey: 3 and 4 scroll, 15 activates, and 16 and 17
	    // press the left and right buttons of the current dialog or screen.
	    switch (GameState.state) {
	    // Splash: paint sets startTime when a logo is first drawn, so the timeout counts from when
	    // it is shown. After timeoutMs the next logo loads; when no logo is left, the language
	    // menu state 2 begins.
	    case 1:
		if (GameState.startTime != 0L) {
		    if (System.currentTimeMillis() - GameState.startTime > GameState.timeoutMs) {
			boolean loaded = loadSplashLogo(++GameState.pageIndex, true);

			if (loaded) {
			    new StringBuffer().append("loadedSplash: ").append(GameState.pageIndex).toString();
			} else {
			    setState(2);
			}
		    }
		}
		break;

	    // Main menu: the ticker offset steps one pixel per tick and wraps after tickerWidth, then
	    // the same key handling as the language menu runs.
	    case 5:
		if (GameState.hasTicker) {
		    GameState.tickerOffset++;
		    if (GameState.tickerOffset > GameState.tickerWidth) {
			GameState.tickerOffset = 0;
		    }
		}
		// falls through to the menu key handling
	    case 2:
		if (pendingKey == 3) {

		    MenuScroller.scrollUp();
		} else if (pendingKey == 4) {

		    MenuScroller.scrollDown();
		} else if ((pendingKey == 15) || (pendingKey == 16)) {

		    MenuScroller.activateSelected();
		} else {
		    pendingKey = 0;
		}

		break;

	    // Sound question dialog: keys 16 and 17 dispatch its two buttons.
	    case 3:
		if (pendingKey == 16) {

		    CommandHandler.dispatch(GameState.soundDialog.leftButton);
		} else if (pendingKey == 17) {

		    CommandHandler.dispatch(GameState.soundDialog.rightButton);
		}

		break;

	    // Exit splash: when a buy link is shown, 16 sets the exit URL and 17 exits at once. The
	    // logos then advance on the same timer as in state 1, and the app exits after the last
	    // one.
	    case 13:
		if (GameState.buyOnExit && GameState.hasBuyLink) {

		    if (pendingKey == 16) {

			lineMidlet.setExitUrl(GameState.buyUrl);
		    } else if (pendingKey == 17) {

			lineMidlet.exitApp();
		    }
		}

		if (GameState.startTime != 0L) {
		    if (System.currentTimeMillis() - GameState.startTime > GameState.timeoutMs) {
			boolean loaded = loadSplashLogo(++GameState.pageIndex, false);

			if (loaded) {
			    new StringBuffer().append("loadedSplash: ").append(GameState.pageIndex).toString();
			} else {
			    lineMidlet.exitApp();
			}
		    }
		}

		break;

	    // Loading runs one step per tick, with loadStep counting up from 0. Only the listed steps
	    // do work; the others just advance the bar. After step 100 runs, the next increment passes
	    // 100 and the main menu state 5 starts.
	    case 4:
		switch (GameState.loadStep) {

		case 0:

		  lineMidlet.readBuyConfig();
		  break;
		case 1:

		  // Builds the menus and makes the active menu the current list, laid out in leftPanel.
		  CommandHandler.buildMenus();
		  MenuScroller.setState(CommandHandler.listState = new ListView(CommandHandler.activeMenu, leftPanel));
		  MenuScroller.current.listeners = widgetList;
		  break;

		case 15:

		  // These images are used later by panels and buttons; arrowImage also sets the panel
		  // heights in setState for states 6, 9 and 10.
		  GameState.arrowImage = loadImage("arrows.png");
		  GameState.downButtonImage = loadImage("downb.png");
		  GameState.footerImage = loadImage("backb.png");
		  break;

		case 30:
		  GameState.couponStore = new RecordStorage();
		  GameState.couponStore.initStore();
		  GameState.couponStore.loadRecord();
		  break;

		// A non-empty ticker label turns the ticker on. Its wrap width is the text width plus the
		// screen width, so the text scrolls fully off the screen before it restarts. Example:
		// 400-pixel text on a 240-pixel screen wraps at 640.
		case 60:
		  SoundManager.prepareFiles(GameState.soundPaths, GameState.soundIsSfx);

		  if ((StringTable.labels[75] != null) && (StringTable.labels[75].length() != 0)) {
		    GameState.hasTicker = true;
		    GameState.tickerWidth = GameState.titleFont.measureString(StringTable.labels[75]) + MainCanvas.screenWidth;
		    GameState.tickerOffset = 0;
		  } else {
		    GameState.hasTicker = false;
		  }
		  break;

		// Background position: place 0 is the left or top edge, 1 the centre, 2 the right or
		// bottom edge. The anchor chooses which point of the image sits there. Example: on a
		// 240x320 screen, place 1 with centre anchors puts the image centre at (120,160).
		case 70:
		  GameState.backgroundImage = loadImage("bg.png");
		  GameState.backgroundX = 0;
		  GameState.backgroundY = 0;

		  if (GameConfig.backgroundXPlace == 1) {
		    GameState.backgroundX = MainCanvas.screenWidth >> 1;
		  } else if (GameConfig.backgroundXPlace == 2) {
		    GameState.backgroundX = MainCanvas.screenWidth;
		  }

		  if (GameConfig.backgroundYPlace == 1) {
		    GameState.backgroundY = screenHeight >> 1;
		  } else if (GameConfig.backgroundYPlace == 2) {
		    GameState.backgroundY = screenHeight;
		  }

		  // The anchor is rebuilt from zero so that flags from an earlier load are not combined
		  // with the new ones.
		  GameState.backgroundAnchor = 0;

		  if (GameConfig.backgroundHAnchor == 0) {
		    GameState.backgroundAnchor |= Graphics.LEFT;
		  } else if (GameConfig.backgroundHAnchor == 1) {
		    GameState.backgroundAnchor |= Graphics.HCENTER;
		  } else {
		    GameState.backgroundAnchor |= Graphics.RIGHT;
		  }

		  if (GameConfig.backgroundVAnchor == 0) {
		    GameState.backgroundAnchor |= Graphics.TOP;
		  } else if (GameConfig.backgroundVAnchor == 1) {
		    GameState.backgroundAnchor |= Graphics.VCENTER;
		  } else {
		    GameState.backgroundAnchor |= Graphics.BOTTOM;
		  }

		  break;

		}


		if (++GameState.loadStep > 100) {
		    setState(5);
		}

		break;

	    // Pause screen: any key or a new press returns to the state that showNotify saved.
	    case 17:
		if (pendingKey != 0) {
		    GameState.state = GameState.resumeState;
		}

		if (touchState == 1) {
		    GameState.state = GameState.resumeState;
		}

		break;

	    // Coupon dialog: keys 16 and 17 dispatch its two sprites.
	    case 7:
		if (pendingKey == 16) {

		    CommandHandler.dispatch(GameState.upSprite);
		} else if (pendingKey == 17) {

		    CommandHandler.dispatch(GameState.downSprite);
		}

		break;

	    case 12:
		if (pendingKey == 16) {

		    CommandHandler.dispatch(GameState.exitDialog.leftButton);
		} else if (pendingKey == 17) {

		    CommandHandler.dispatch(GameState.exitDialog.rightButton);
		}

		break;

	    // Detail panel: 3 and 4 scroll it, and 17 dispatches its cancel button.
	    case 10:
		if (pendingKey == 3) {

		    GameState.detailPanel.scrollUp();
		} else if (pendingKey == 4) {

		    GameState.detailPanel.scrollDown();
		} else if (pendingKey == 17) {

		    CommandHandler.dispatch(GameState.cancelSprite);
		}

		break;

	    // Popup menu: handled like the language menu, with 17 also dispatching the footer button.
	    case 11:
		if (pendingKey == 3) {

		    MenuScroller.scrollUp();
		} else if (pendingKey == 4) {

		    MenuScroller.scrollDown();
		} else if ((pendingKey == 15) || (pendingKey == 16)) {

		    MenuScroller.activateSelected();
		} else if (pendingKey == 17) {

		    CommandHandler.dispatch(GameState.nextSprite);
		} else {
		    pendingKey = 0;
		}

		break;

	    case 14:
		if (pendingKey == 16) {

		    CommandHandler.dispatch(GameState.confirmMenu.leftButton);
		} else if (pendingKey == 17) {

		    CommandHandler.dispatch(GameState.confirmMenu.rightButton);
		}

		break;

	    // Main panel: 3 and 4 scroll it, and 16 and 17 dispatch the two footer buttons.
	    case 6:
		if (pendingKey == 3) {

		    GameState.mainPanel.scrollUp();
		} else if (pendingKey == 4) {

		    GameState.mainPanel.scrollDown();
		} else if (pendingKey == 16) {

		    CommandHandler.dispatch(GameState.cursorSprite);
		} else if (pendingKey == 17) {

		    CommandHandler.dispatch(GameState.leftSprite);
		}

		break;

	    case 15:
		if (pendingKey == 16) {

		    CommandHandler.dispatch(GameState.buyDialog.leftButton);
		} else if (pendingKey == 17) {

		    CommandHandler.dispatch(GameState.buyDialog.rightButton);
		}

		break;

	    // List panel: 3 and 4 scroll it, and 17 dispatches its OK button.
	    case 9:
		if (pendingKey == 3) {

		    GameState.listPanel.scrollUp();
		} else if (pendingKey == 4) {

		    GameState.listPanel.scrollDown();
		} else if (pendingKey == 17) {

		    CommandHandler.dispatch(GameState.okSprite);
		}

	    }

	    // Each key press is handled at most once, in the tick that follows it.
	    pendingKey = 0;
	    // serviceRepaints waits for paint to finish, so the frame is drawn before the end time is
	    // measured and the next tick starts.
	    repaint();
	    serviceRepaints();

	    long endTime = System.currentTimeMillis();

	    // Keeps a steady frame length. With frameDelay 50, a 20 ms tick sleeps 30 ms; a tick of 50
	    // ms or more still sleeps the full 50.
	    if (endTime - startTime < GameState.frameDelay) {
	      sleep(GameState.frameDelay - (endTime - startTime));
	    } else {
	      sleep(GameState.frameDelay);
	    }
	}

	// Reached only after exiting is set; the app is destroyed from this thread.
	lineMidlet.instance.destroyApp(true);
    }
 
  /**
   * paints the current state, optionally through the off-screen buffer
   */
    protected final void paint(Graphics g) {
	// Holds the real screen Graphics while drawing goes to the back buffer.
	Graphics og = null;

	// In landscape the normal screens are replaced by a plain list of language display names, and
	// nothing is drawn when no language is known.
	if (SoundManager.isLandscape(this)) {
	    if (LanguageManager.getLangCount() < 1) {
		return;
	    }

	    // The canvas font is restored afterwards so later paints start from the same font.
	    Font prev = g.getFont();
	    Font fnt = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	    g.setFont(fnt);
	    g.setColor(0);
	    g.fillRect(0, 0, getWidth(), getHeight());
	    g.setColor(0xffffff);
	    // Lines start 2 pixels from the top, and each line moves down by the font height plus 2
	    // pixels.
	    int y = 2;

	    for (int i = 0; i < LanguageManager.getLangCount(); i++) {
		g.drawString(LanguageManager.getDisplayName(i), 7, y, Graphics.TOP | Graphics.LEFT);
		y += g.getFont().getHeight() + 2;
	    }

	    g.setFont(prev);

	    return;
	}

	// With double buffering, all drawing goes to buffer, which is copied to the screen at the end.
	// The clearing fill uses whatever colour the buffer's Graphics holds.
	if (SoundManager.doubleBuffered) {
	    og = g;
	    g = buffer.getGraphics();
	    g.fillRect(0, 0, screenWidth, screenHeight);
	}

	// Touch regions are rebuilt on every paint, so only what this frame draws can be hit.
	TouchRegions.clear();

	switch (GameState.state) {
	// Dialogs are centred vertically: y is half of the height the dialog leaves free.
	case 3:
	    if (GameState.soundDialog != null) {
		GameState.soundDialog.paint(g, (screenHeight - GameState.soundDialog.contentHeight) >> 1);
	    }

	    break;

	// Loading bar: an outer rectangle that is barWidth larger on each side, then the empty bar,
	// then the filled part, all centred. The filled width is loadStep/100 of the bar; for example,
	// step 50 of a 180-pixel bar fills 90.
	case 4:
	    g.setColor(GameConfig.barColor1);
	    g.fillRect(0, 0, screenWidth, screenHeight);
	    g.setColor(GameConfig.barColor2);
	    g.fillRect((screenWidth - (GameState.loadingBarWidth + (GameConfig.barWidth << 1))) >> 1, (screenHeight - (GameConfig.barHeight + (GameConfig.barWidth << 1))) >> 1,
		    GameState.loadingBarWidth + (GameConfig.barWidth << 1), GameConfig.barHeight + (GameConfig.barWidth << 1));
	    g.setColor(GameConfig.barColor3);
	    g.fillRect((screenWidth - GameState.loadingBarWidth) >> 1, (screenHeight - GameConfig.barHeight) >> 1, GameState.loadingBarWidth, GameConfig.barHeight);
	    int filled = GameState.loadStep * GameState.loadingBarWidth / 100;

	    // With a bar image, clipping to the filled width shows only that much of the image instead
	    // of a plain filled rectangle.
	    if (GameState.previewImage != null && GameConfig.useBarImage) {
		// reveal only the loaded part of the bar image
		ClipHelper.setClipRect(g, (screenWidth - GameState.loadingBarWidth) >> 1, (screenHeight - GameConfig.barHeight) >> 1, filled, GameConfig.barHeight);
		g.drawImage(GameState.previewImage, (screenWidth - GameState.loadingBarWidth) >> 1, (screenHeight - GameConfig.barHeight) >> 1, Graphics.TOP | Graphics.LEFT);
		ClipHelper.setClipRect(g, 0, 0, screenWidth, screenHeight);
		break;
	    }

	    g.setColor(GameConfig.barColor4);
	    g.fillRect((screenWidth - GameState.loadingBarWidth) >> 1, (screenHeight - GameConfig.barHeight) >> 1, filled, GameConfig.barHeight);
	    break;

	case 12:
	    GameState.exitDialog.paint(g, (screenHeight - GameState.exitDialog.contentHeight) >> 1);
	    break;

	// Logo splash: the first draw of a new logo starts its timer, which the loop compares with
	// timeoutMs.
	case 1:
	    g.setColor(GameState.logoColor);
	    g.fillRect(0, 0, screenWidth, screenHeight);
	    g.drawImage(GameState.background, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);

	    if (!GameState.isLoading) {
		GameState.startTime = System.currentTimeMillis();
		GameState.isLoading = true;
	    }

	    break;

	case 13:
	    g.setColor(GameState.logoColor);
	    g.fillRect(0, 0, screenWidth, screenHeight);

	    // Without an exit logo there is nothing to show, so the app exits from paint.
	    if (GameState.background == null) {
		lineMidlet.exitApp();
		break;
	    }

	    g.drawImage(GameState.background, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);

	    if (!GameState.isLoading) {
		GameState.startTime = System.currentTimeMillis();
		GameState.isLoading = true;
	    }

	    // Buy prompt: two labels at the bottom corners, each in a column 40 percent of the screen
	    // wide, with matching touch regions three lines tall that use id 11 and values 0 and 1.
	    // Example: a 240-pixel screen gives 96-pixel columns.
	    if (GameState.buyOnExit && GameState.hasBuyLink) {
		int refX = (screenWidth << 2) / 10;
		drawMarquee(g, GameState.titleFont, GameState.buyLabel, 0, screenHeight, refX, Graphics.LEFT | Graphics.BOTTOM);
		TouchRegions.addAlignedRegion(0, screenHeight, refX, (GameState.titleFont.font.getLineHeight() * 3), Graphics.LEFT | Graphics.BOTTOM, 11, 0);
		drawMarquee(g, GameState.titleFont, StringTable.labels[59], screenWidth, screenHeight, (screenWidth << 2) / 10, Graphics.RIGHT | Graphics.BOTTOM);
		TouchRegions.addAlignedRegion(screenWidth, screenHeight, refX, (GameState.titleFont.font.getLineHeight() * 3), Graphics.RIGHT | Graphics.BOTTOM, 11, 1);
	    }

	    break;

	case 14:
	    GameState.confirmMenu.paint(g, (screenHeight - GameState.confirmMenu.contentHeight) >> 1);
	    break;

	// Panel screens fill with the menu border colour when the config is loaded, otherwise with
	// whatever colour the Graphics already holds.
	case 10:
	    if (GameConfig.configLoaded) {
		g.setColor(GameConfig.menuBorderColor);
	    }

	    g.fillRect(0, 0, screenWidth, screenHeight);

	    if (SoundManager.pageBackground) {
		drawBackgroundImage(g);
	    }

	    // The panel is drawn shifted right by the scrollbar's outer width and down by the top
	    // margin.
	    GameState.detailPanel.render(g, GameState.detailPanel.scrollbar.getOuterWidth(), GameState.topMargin);
	    drawButtons(g, null, GameState.cancelSprite);
	    break;

	case 9:
	    if (GameConfig.configLoaded) {
		g.setColor(GameConfig.menuBorderColor);
	    }

	    g.fillRect(0, 0, screenWidth, screenHeight);

	    if (SoundManager.pageBackground) {
		drawBackgroundImage(g);
	    }

	    GameState.listPanel.render(g, GameState.listPanel.scrollbar.getOuterWidth(), GameState.topMargin);
	    drawButtons(g, null, GameState.okSprite);
	    break;

	case 6:
	    if (GameConfig.configLoaded) {
		g.setColor(GameConfig.menuBorderColor);
	    }

	    g.fillRect(0, 0, screenWidth, screenHeight);

	    if (SoundManager.pageBackground) {
		drawBackgroundImage(g);
	    }

	    GameState.mainPanel.render(g, GameState.mainPanel.scrollbar.getOuterWidth(), GameState.topMargin);
	    ClipHelper.setClipRect(g, 0, 0, screenWidth, screenHeight);
	    drawButtons(g, GameState.cursorSprite, GameState.leftSprite);
	    break;

	case 11:
	    if (GameConfig.configLoaded) {
		g.setColor(GameConfig.menuBorderColor);
	    }

	    g.fillRect(0, 0, screenWidth, screenHeight);

	    if (SoundManager.pageBackground) {
		drawBackgroundImage(g);
	    }

	    // Popup menu screen: the header is drawn above the list, then the single footer button and
	    // the ticker on top.
	    g.drawImage(GameState.headerImage, screenWidth >> 1, GameState.topMargin, Graphics.HCENTER | Graphics.TOP);
	    drawScene(g);
	    ClipHelper.setClipRect(g, 0, 0, screenWidth, screenHeight);
	    drawButtons(g, null, GameState.nextSprite);
	    ClipHelper.setClipRect(g, 0, 0, screenWidth, screenHeight);
	    drawScrollingText(g);
	    break;

	// Main menu: a white fill when there is no config, then the background and the header
	// (left-aligned in the left-handed layout), the list, the keypad button and the ticker.
	case 5:
	    if (GameConfig.configLoaded) {
		g.setColor(GameConfig.menuBorderColor);
	    } else {
		g.setColor(0xffffff);
	    }

	    g.fillRect(0, 0, screenWidth, screenHeight);
	    ClipHelper.setClipRect(g, 0, 0, screenWidth, screenHeight);
	    drawBackgroundImage(g);

	    if (SoundManager.leftHanded) {
		g.drawImage(GameState.headerImage, 0, GameState.topMargin, Graphics.LEFT | Graphics.TOP);
	    } else {
		g.drawImage(GameState.headerImage, screenWidth >> 1, GameState.topMargin, Graphics.HCENTER | Graphics.TOP);
	    }

	    drawScene(g);

	    if (SoundManager.keypadPhone) {
		ClipHelper.setClipRect(g, 0, 0, screenWidth, screenHeight);
		drawButtons(g, GameState.rightSprite, null);
		ClipHelper.setClipRect(g, 0, 0, screenWidth, screenHeight);
	    }

	    drawScrollingText(g);
	    break;

	case 2:
	    if (GameConfig.configLoaded) {
		g.setColor(GameConfig.menuBorderColor);
	    } else {
		g.setColor(0xffffff);
	    }

	    g.fillRect(0, 0, screenWidth, screenHeight);
	    drawScene(g);

	    if (SoundManager.keypadPhone) {
		ClipHelper.setClipRect(g, 0, 0, screenWidth, screenHeight);
		drawButtons(g, GameState.rightSprite, null);
		ClipHelper.setClipRect(g, 0, 0, screenWidth, screenHeight);
	    }

	    break;

	case 15:
	    GameState.buyDialog.paint(g, (screenHeight - GameState.buyDialog.contentHeight) >> 1);
	    break;

	case 7:
	    GameState.couponDialog.paint(g, (screenHeight - GameState.couponDialog.contentHeight) >> 1);
	    break;

	// The pause text differs between keypad and touch phones; drawMarquee swings it when it is
	// wider than 7/8 of the screen.
	case 17:
	    int index = 62;

	    if (!SoundManager.keypadPhone) {
		index = 63;
	    }

	    g.setColor(GameState.pauseColor);
	    g.fillRect(0, 0, screenWidth, screenHeight);
	    drawMarquee(g, GameState.titleFont, StringTable.labels[index], screenWidth >> 1, screenHeight >> 1, (screenWidth * 7) / 8, Graphics.HCENTER | Graphics.VCENTER);
	    break;
	}

	// The clip is reset to the whole screen before HttpFetcher.lastResponse is drawn at y 40, on
	// every screen.
	g.setClip(0, 0, screenWidth, screenHeight);
	g.drawString(HttpFetcher.lastResponse, 0, 40, 0);

	// Copies the finished frame from buffer to the real screen in a single draw.
	if (SoundManager.doubleBuffered) {
	    og.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

    }

  /**
   * clears the pending key
   */
    protected final void keyReleased(int keyCode) {
	// Releasing any key drops a press that the loop has not yet handled.
	pendingKey = 0;
    }

  /**
   * maps raw key codes and game actions to the internal key codes
   */
    protected final void keyPressed(int keyCode) {

	// With custom keys, keyCodes holds one row per action, and the first row (0 to 18) that
	// contains the code decides the action.
	if (SoundManager.ownKeys) {
	    int dummy = -999;
	    boolean foundKey = false;
	    int firstIndex = 0;

	    // The whole matching row is scanned, then the outer loop stops at that row, so a code
	    // listed in several rows takes the lowest row.
	    for (firstIndex = 0; firstIndex < 19; firstIndex++) {
		int secondIndex = SoundManager.keyCodes[firstIndex].length;

		for (int j = 0; j < secondIndex; j++) {
		    if (SoundManager.keyCodes[firstIndex][j] == keyCode) {
			dummy = firstIndex;
			foundKey = true;
		    }
		}

		if (foundKey) {
		    break;
		}
	    }

	    // Row index maps to internal codes: row 0 to 16, row 1 to 17, row 2 to 15, rows 3 and 4 to
	    // 3 and 4, rows 5 and 6 to 1 and 2, rows 7 to 15 to codes 6 to 14, and row 16 to 5. No
	    // match, or rows 17 and 18, leave pendingKey as it was.
	    switch (dummy) {
	    case 0:

		pendingKey = 16;
		break;

	    case 1:

		pendingKey = 17;
		break;

	    case 2:

		pendingKey = 15;
		break;

	    case 3:

		pendingKey = 3;
		break;

	    case 4:

		pendingKey = 4;
		break;

	    case 5:

		pendingKey = 1;
		break;

	    case 6:

		pendingKey = 2;
		break;

	    case 7:

		pendingKey = 6;
		break;

	    case 8:

		pendingKey = 7;
		break;

	    case 9:

		pendingKey = 8;
		break;

	    case 10:

		pendingKey = 9;
		break;

	    case 11:

		pendingKey = 10;
		break;

	    case 12:

		pendingKey = 11;
		break;

	    case 13:

		pendingKey = 12;
		break;

	    case 14:

		pendingKey = 13;
		break;

	    case 15:

		pendingKey = 14;
		break;

	    case 16:

		pendingKey = 5;
		break;
	    }
	} else {

	    // Default mapping: number keys 2, 4, 5, 6 and 8 and the raw codes -6 and -7 set the code
	    // first.
	    switch (keyCode) {
	    case Canvas.KEY_NUM6:

		pendingKey = 2;
		break;

	    case Canvas.KEY_NUM4:

		pendingKey = 1;
		break;

	    case -6:

		pendingKey = 16;
		break;

	    case -7:

		pendingKey = 17;
		break;

	    case Canvas.KEY_NUM8:

		pendingKey = 4;
		break;

	    case Canvas.KEY_NUM2:

		pendingKey = 3;
		break;

	    case Canvas.KEY_NUM5:

		pendingKey = 15;
		break;
	    }

	    // A game action, when the device reports one, overrides the number-key mapping, so a key
	    // that maps to both gives the action's code.
	    switch (this.getGameAction(keyCode)) {
	    case Canvas.LEFT:

		pendingKey = 1;
		break;

	    case Canvas.RIGHT:

		pendingKey = 2;
		break;

	    case Canvas.DOWN:

		pendingKey = 4;
		break;

	    case Canvas.UP:

		pendingKey = 3;
		break;

	    case Canvas.FIRE:

		pendingKey = 15;
		break;
	    }
	}

	// Any key without a mapping becomes 18, so states that accept any key, such as the pause
	// screen, still see it.
	if (pendingKey == 0) {
	    pendingKey = 18;
    }
  }

  /**
   * lays out and paints the current menu list, then resets the clip
   */
    private static void drawScene(Graphics g) {

	// Layout is updated before painting, and the clip then returns to the full screen for later
	// drawing.
	MenuScroller.updateLayout();
	MenuScroller.paint(g);
	ClipHelper.setClipRect(g, 0, 0, screenWidth, screenHeight);
    }

    protected final void hideNotify() {
    }

    protected final void showNotify() {

	// When the canvas becomes visible again in a state beyond the language menu, that state is
	// saved and the pause screen is shown. Splash, the language menu and an existing pause are
	// left as they are.
	if ((GameState.state > 2) && (GameState.state != 17)) {
	    GameState.resumeState = GameState.state;
	    GameState.state = 17;
	}

	repaint();
    }

  /**
     * initializes and switches to the given state.
     */
  public static void setState(int s) {
    // Each case prepares the resources for its state. After the switch, the state is set and any
    // pending key is dropped, so a key pressed before the switch is not applied to the new state.
    switch (s) {

    case 4:

      // The bar width is three quarters of the screen width (240 gives 180), and the bar height
      // defaults to a tenth of the screen height when the config gives none.
      GameConfig.loadBarConfig();
      GameState.loadingBarWidth = (screenWidth * 6) >> 3;

      if (GameConfig.barHeight <= 0) {
        GameConfig.barHeight = (screenHeight) / 10;
      }

      // A bar image, when found, sets both bar size values to its own size.
      if (GameConfig.useBarImage) {
        GameState.previewImage = loadImage("lbar.png");

        if (GameState.previewImage != null) {
          GameConfig.barHeight = GameState.previewImage.getHeight();
          GameState.loadingBarWidth = GameState.previewImage.getWidth();
        }
      }

      break;

    case 2:

      // Builds the shared fonts, the images and the two menu layouts, then shows the language
      // list.
      GameConfig.loadMenuConfig();
      GameState.topMargin = 0;
      GameState.headerHeight = 0;
      GameState.mainMenuHeight = 0;
      GameState.backButtonHeight = 0;
      GameState.languageMenuHeight = 0;
      // A fresh widget list; the list views made below are wired to it.
      widgetList = new ItemList();

      GameState.logoImage = loadImage("backb.png");
      GameState.iconImage = loadImage("arrows.png");
      GameState.buttonImage = loadImage("buttons.png");
      GameState.headerImage = loadImage("header.png");

      GameState.titleFont = new BitmapFont(0);
      GameState.bodyFont = new BitmapFont(1);
      GameState.smallFont = new BitmapFont(2);

      if (GameState.smallFont == null) {
        GameState.smallFont = GameState.bodyFont;
      }

      if (SoundManager.keypadPhone) {
        Image g = loadImage("imgyes.png");
        GameState.rightSprite = new ImageSprite(g, 0, 0);
        GameState.rightSprite.show(true);
      }

      LanguageManager.loadLangList();

      // The top margin leaves room for the ticker: one and a half text lines with it, half a line
      // without it.
      if (SoundManager.showTicker) {
        GameState.topMargin = (GameState.titleFont.font.getLineHeight() * 3) / 2;
      } else {
        GameState.topMargin = (GameState.titleFont.font.getLineHeight()) >> 1;
      }

      GameState.headerHeight = GameState.headerImage.getHeight();
      GameState.backButtonHeight = GameState.logoImage.getHeight() / 2;

      // Keypad layouts reserve the bottom for the button row; touch layouts leave a
      // top-margin-sized gap at the bottom instead. Example: touch, height 320, margin 8, header
      // 60 gives a main menu of 244 and a language menu of 304. Left-handed layouts draw no header
      // above the menu, so the main menu height is recomputed.
      if (SoundManager.keypadPhone) {
        GameState.mainMenuHeight = screenHeight - (GameState.topMargin + GameState.headerHeight + GameState.backButtonHeight);
        GameState.panelHeight = GameState.languageMenuHeight = screenHeight - (GameState.topMargin + GameState.backButtonHeight);

        if (SoundManager.leftHanded) {
          GameState.mainMenuHeight = screenHeight - (GameState.topMargin * 2);
        }
      } else {
        GameState.mainMenuHeight = screenHeight - (GameState.topMargin + GameState.headerHeight + GameState.topMargin);
        GameState.languageMenuHeight = screenHeight - (GameState.topMargin * 2);
        GameState.panelHeight = GameState.languageMenuHeight - GameState.backButtonHeight;

        if (SoundManager.leftHanded) {
          GameState.mainMenuHeight = GameState.languageMenuHeight;
        }
      }

      new MenuScroller(screenWidth, screenHeight);

      // Item spacing and offset default to 1/30 and 1/60 of the screen width (240 gives 8 and 4);
      // positive config values replace them.
      int inc = screenWidth / 30;
      int offset = inc / 2;

      // The arrow icon is kept only in the left-handed layout.
      if (!SoundManager.leftHanded) {
        GameState.iconImage = null;
      }

      if (GameConfig.configLoaded) {
        if (GameConfig.menuItemHeight > 0) {
          offset = GameConfig.menuItemHeight;
        }

        if (GameConfig.menuSpacing > 0) {
          inc = GameConfig.menuSpacing;
        }
      }

      int top = GameState.topMargin + GameState.headerHeight;

      if (SoundManager.leftHanded) {
        top = GameState.topMargin;
      }

      // The row gap is half the button image height, raised by half for rowGap -1 or doubled for
      // rowGap -2.
      int gap = GameState.buttonImage.getHeight() / 2;

      if (SoundManager.rowGap == -1) {
        gap = (gap * 3) / 2;
      } else if (SoundManager.rowGap == -2) {
        gap = gap * 2;
      }

      // Menu x is the screen centre. In the left-handed layout it is the screen width minus half
      // of the button width plus the line height, because the shift applies after the sum.
      int ofs = screenWidth >> 1;

      if (SoundManager.leftHanded) {
        ofs = screenWidth - (GameState.buttonImage.getWidth() + GameState.bodyFont.font.getLineHeight() >> 1);
      }

      leftPanel = new MenuItem(ofs, top, screenWidth, GameState.mainMenuHeight, gap, GameState.buttonImage, GameState.iconImage, GameState.smallFont, GameState.bodyFont, inc, offset);

      rightPanel = new MenuItem(screenWidth >> 1, GameState.topMargin, screenWidth, GameState.languageMenuHeight, gap, GameState.buttonImage, GameState.iconImage, GameState.smallFont, GameState.bodyFont, inc, offset);

      // Config colours and frame settings apply to both layouts; marginLeft is 0 with bar
      // highlight and 2 without it.
      if (GameConfig.configLoaded) {
        leftPanel.scrollbar.setColors(GameConfig.menuBackColor, GameConfig.menuTextColor, GameConfig.menuHighlightColor);
        leftPanel.visible = GameConfig.menuShowFrame;
        leftPanel.barBorderColor = GameConfig.barBorderColor;
        leftPanel.barFillColor = GameConfig.barFillColor;

        if (GameConfig.barHighlight) {
          leftPanel.marginLeft = 0;
        } else {
          leftPanel.marginLeft = 2;
        }

        rightPanel.scrollbar.setColors(GameConfig.menuBackColor, GameConfig.menuTextColor, GameConfig.menuHighlightColor);
        rightPanel.visible = GameConfig.menuShowFrame;
        rightPanel.barBorderColor = GameConfig.barBorderColor;
        rightPanel.barFillColor = GameConfig.barFillColor;

        if (GameConfig.barHighlight) {
          rightPanel.marginLeft = 0;
        } else {
          rightPanel.marginLeft = 2;
        }

      } else {
        // Without a config, both scrollbars use fixed default colours.
        leftPanel.scrollbar.setColors(0xFF0000, 0x00FF00, 0x00FFFF);
        rightPanel.scrollbar.setColors(0xFF0000, 0x00FF00, 0x00FFFF);
      }

      // Two passes: the first counts the listed languages to size rootMenu exactly, the second
      // fills it in language order.
      int loc = LanguageManager.getLangCount();
      int loc2 = 0;

      for (int i = 0; i < loc; i++) {
        if (LanguageManager.isInLangList(i)) {
          loc2++;
        }
      }

      CommandHandler.rootMenu = new TextComponent[loc2];
      int k = 0;

      for (int i = 0; i < loc; i++) {
        String langName = LanguageManager.getLocalName(i);

        if (LanguageManager.isInLangList(i)) {
          CommandHandler.rootMenu[k] = new TextComponent(langName, i, 1);
          k++;
        }
      }

      MenuScroller.setState(CommandHandler.pageState = new ListView(CommandHandler.rootMenu, rightPanel));
      MenuScroller.current.listeners = widgetList;

      // With one language the choice is made at once, and the return skips setting state 2.
      if (LanguageManager.isSingleLangAvailable()) {
        CommandHandler.dispatch(CommandHandler.rootMenu[0]);

        return;
      }

      break;

    // List panel: the spacing defaults match the menus, and the title gets the MIDlet version and
    // vendor put in place of its tokens.
    case 9:
      int marginTop = screenWidth / 30;
      int marginBottom = marginTop / 2;
      if (GameConfig.menuItemHeight > 0) {
          marginBottom = GameConfig.menuItemHeight;
      }
      if (GameConfig.menuSpacing > 0) {
          marginTop = GameConfig.menuSpacing;
      }

      // The scrollbar length is panelHeight minus the arrow image height, and the panel width
      // leaves twice the bar's outer width free.
      ProgressBar verticalScrollbar = new ProgressBar(marginTop, GameState.panelHeight - GameState.arrowImage.getHeight(), marginBottom);

      String title = StringTable.labels[70];
      String version = lineMidlet.readProperty("MIDlet-Version");
      title = LanguageManager.replaceToken(title, "version", version);

      String vendor = lineMidlet.readProperty("MIDlet-Vendor");
      title = LanguageManager.replaceToken(title, "vendor", vendor);

      GameState.listPanel = new ScrollPanel(screenWidth - (verticalScrollbar.getOuterWidth() << 1), GameState.panelHeight, verticalScrollbar.getOuterWidth() << 1, GameState.arrowImage, title, GameState.titleFont, verticalScrollbar);

      if (GameConfig.configLoaded) {
        GameState.listPanel.scrollbar.setColors(GameConfig.menuBackColor, GameConfig.menuTextColor, GameConfig.menuHighlightColor);
      } else {
        GameState.listPanel.scrollbar.setColors(0xFF0000, 0x00FF00, 0x00FFFF);
      }

      GameState.listPanel.listeners = widgetList;
      GameState.okSprite = new ImageSprite(GameState.footerImage, 0, 7);
      GameState.okSprite.show(true);

      break;

    // Sound question: when music and sound effects are both off, this goes straight to loading;
    // the nested setState(4) sets the state, so this call returns early.
    case 3:
      GameConfig.loadPupConfig();
      Dialog.init(screenWidth, screenHeight, !SoundManager.keypadPhone, GameState.titleFont, GameConfig.pupColor1, GameConfig.pupColor2, GameConfig.pupColor3, GameConfig.pupColor4, GameConfig.pupCount, false);
      GameState.yesImage = loadImage("imgyes.png");
      GameState.noImage = loadImage("imgno.png");

      if (!SoundManager.musicEnabled && !SoundManager.sfxEnabled) {

        setState(4);

        return;
      }

      GameState.yesSprite = new ImageSprite(GameState.yesImage, 0, 2);
      GameState.noSprite = new ImageSprite(GameState.noImage, 1, 2);

      GameState.soundDialog = new Dialog(StringTable.labels[65], GameState.yesSprite, GameState.noSprite);

      break;

    case 6:

      int pageSel = GameState.currentGame;
      marginTop = screenWidth / 30;
      marginBottom = marginTop / 2;

      if (GameConfig.menuItemHeight > 0) {
        marginBottom = GameConfig.menuItemHeight;
      }

      if (GameConfig.menuSpacing > 0) {
        marginTop = GameConfig.menuSpacing;
      }

      verticalScrollbar = new ProgressBar(marginTop, GameState.panelHeight - GameState.arrowImage.getHeight(), marginBottom);

      // The title label index steps by four per game, starting at 1: game 1 uses label 1, game 3
      // uses label 9.
      title = StringTable.labels[1 + ((pageSel - 1) << 2)];

      GameState.mainPanel = new ScrollPanel(screenWidth - (verticalScrollbar.getOuterWidth() << 1), GameState.panelHeight, verticalScrollbar.getOuterWidth() << 1, GameState.arrowImage, title, GameState.titleFont, verticalScrollbar);

      if (GameConfig.configLoaded) {
        GameState.mainPanel.scrollbar.setColors(GameConfig.menuBackColor, GameConfig.menuTextColor, GameConfig.menuHighlightColor);
      } else {
        GameState.mainPanel.scrollbar.setColors(0xFF0000, 0x00FF00, 0x00FFFF);
      }

      GameState.mainPanel.listeners = widgetList;

      GameState.cursorSprite = new ImageSprite(GameState.downButtonImage, 1, 5);
      GameState.cursorSprite.show(true);
      GameState.leftSprite = new ImageSprite(GameState.footerImage, 0, 5);
      GameState.leftSprite.show(true);

      break;

    // The exit splash restarts the logo sequence at frame 0 with the timer cleared.
    case 13:

      GameState.startTime = 0L;
      GameState.pageIndex = 0;
      loadSplashLogo(0,false);

      break;

    case 1:

      loadSplashLogo(0,true);

      break;

    case 7:
      GameState.upSprite = new ImageSprite(GameState.yesImage, 0, 6);
      GameState.downSprite = new ImageSprite(GameState.noImage, 1, 6);

      // The dialog text depends on whether this game's entry in the record store (index
      // currentGame - 1) is already 1.
      if (GameState.couponStore.record[GameState.currentGame - 1] == 1) {
        GameState.couponDialog = new Dialog(StringTable.labels[73], GameState.upSprite, GameState.downSprite);
      } else {
        GameState.couponDialog = new Dialog(StringTable.labels[72], GameState.upSprite, GameState.downSprite);
      }

      break;

    // Popup menu: a sound toggle item that shows the current on/off label, and a second item, both
    // laid out in leftPanel.
    case 11:

      CommandHandler.popupMenu = new TextComponent[2];
      CommandHandler.popupMenu[0] = new TextComponent(new StringBuffer().append(StringTable.labels[67]).append(GameState.soundEnabled ? StringTable.labels[68] : StringTable.labels[69]).toString(), 0, 9);
      CommandHandler.popupMenu[0].show(true);
      CommandHandler.popupMenu[1] = new TextComponent(StringTable.labels[64], 1, 9);
      CommandHandler.popupMenu[1].show(true);

      MenuScroller.setState(CommandHandler.detailState = new ListView(CommandHandler.popupMenu, leftPanel));
      MenuScroller.current.listeners = widgetList;

      GameState.nextSprite = new ImageSprite(GameState.logoImage, 3, 7);
      GameState.nextSprite.show(true);

      break;

    case 15:
      GameState.buyYesSprite = new ImageSprite(GameState.yesImage, 0, 10);
      GameState.buyNoSprite = new ImageSprite(GameState.noImage, 1, 10);
      GameState.buyDialog = new Dialog(StringTable.labels[74], GameState.buyYesSprite, GameState.buyNoSprite);

      break;

    case 14:
      GameState.resetYesSprite = new ImageSprite(GameState.yesImage, 2, 9);
      GameState.resetNoSprite = new ImageSprite(GameState.noImage, 3, 9);

      GameState.confirmMenu = new Dialog(StringTable.labels[66], GameState.resetYesSprite, GameState.resetNoSprite);

      break;

    case 10:

      marginTop = screenWidth / 30;
      marginBottom = marginTop / 2;

      if (GameConfig.menuItemHeight > 0) {
        marginBottom = GameConfig.menuItemHeight;
      }

      if (GameConfig.menuSpacing > 0) {
        marginTop = GameConfig.menuSpacing;
      }

      verticalScrollbar = new ProgressBar(marginTop, GameState.panelHeight - GameState.arrowImage.getHeight(), marginBottom);

      GameState.detailPanel = new ScrollPanel(screenWidth - (verticalScrollbar.getOuterWidth() << 1), GameState.panelHeight, verticalScrollbar.getOuterWidth() << 1, GameState.arrowImage, StringTable.labels[71], GameState.titleFont, verticalScrollbar);

      if (GameConfig.configLoaded) {
        GameState.detailPanel.scrollbar.setColors(GameConfig.menuBackColor, GameConfig.menuTextColor, GameConfig.menuHighlightColor);
      } else {
        GameState.detailPanel.scrollbar.setColors(0xFF0000, 0x00FF00, 0x00FFFF);
      }

      GameState.detailPanel.listeners = widgetList;
      GameState.cancelSprite = new ImageSprite(GameState.footerImage, 1, 7);
      GameState.cancelSprite.show(true);

      break;

    case 12:

      GameState.exitYesSprite = new ImageSprite(GameState.yesImage, 0, 8);
      GameState.exitNoSprite = new ImageSprite(GameState.noImage, 1, 8);

      GameState.exitDialog = new Dialog(StringTable.labels[61], GameState.exitYesSprite, GameState.exitNoSprite);

      break;

    // Coupon request: marks this game's entry as 1 and saves it, then builds a data string and
    // sets it as the exit URL, between the server URL and the JAD path.
    case 8:

      String codeString = GameConfig.getText(GameState.currentGame, 2);
      GameState.couponStore.record[GameState.currentGame - 1] = 1;
      GameState.couponStore.saveRecord();

      Counter back = new Counter(1);
      // Integer.parseInt throws NumberFormatException when the game text is not a number, and
      // nothing in this method catches it.
      int code = Integer.parseInt(codeString);

      String r = LanguageManager.getCurrentLangCode();
      String couponData = null;

      if ((r != null) && (r.length() > 0)) {
        int n = r.indexOf("-");
        String langcd = r.substring(0, n);

        if ((langcd != null) && (langcd.length() > 0)) {
          ;
        }
      }

      String s10 = lineMidlet.readProperty("C2M-HandsetId");
      long now = System.currentTimeMillis();
      couponData = "";
      // The fields are joined in the order handset id, code, current time, language code, each
      // followed by a '|'.
      couponData = new StringBuffer().append(s10 + "|").append(code).append("|").append(now).append("|").append(r).append("|").toString();
      int len = couponData.length();

      // pad so the length is a multiple of three
      switch (len % 3) {
      // Example: a 31-character string (31 mod 3 = 1) gets two characters to reach 33; a
      // 32-character string gets one.
      case 1:
        couponData = new StringBuffer().append(couponData).append("bp").toString();
        break;

      case 2:
        couponData = new StringBuffer().append(couponData).append("t").toString();
        break;
      }

      // When back.value is 0, the text goes through CharDigitEncoder and then BaseEncoder;
      // otherwise Codec.encode is used.
      if (back.value == 0) {
        if (back.value == 0) {

          CharDigitEncoder ce = new CharDigitEncoder(couponData, 0);
          BaseEncoder be58 = new BaseEncoder();
          couponData = be58.encode(ce.toString());
        } else {
          couponData = Codec.encode(couponData);
        }
      } else {
        couponData = Codec.encode(couponData);
      }

      r = new StringBuffer().append(GameConfig.getServerUrl()).append(couponData).append(GameConfig.getJadPath()).toString();

      lineMidlet.setExitUrl(r);

      break;
    }

    GameState.state = s;
    pendingKey = 0;
  }

  /**
   * draws the left and right soft-key sprites at the bottom corners
   */
  private static void drawButtons(Graphics g, ImageSprite leftSprite, ImageSprite rightSprite) {
    // Either sprite may be null, which leaves that corner empty.
    if (leftSprite != null) {
      leftSprite.drawAnchored(g, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
    }

    if (rightSprite != null) {
      rightSprite.drawAnchored(g, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
    }
  }

  /**
   * draws the ticker text at its current scroll offset
   */
  private static void drawScrollingText(Graphics g) {

    if (SoundManager.showTicker) {
      // x is the screen width minus tickerOffset, so offset 0 puts the text at the right edge, and
      // it moves left one pixel per main-menu tick.
      GameState.titleFont.drawString(g, StringTable.labels[75], screenWidth - GameState.tickerOffset, 1, Graphics.LEFT | Graphics.TOP, false);
    }
  }

  /**
   * draws the configured background image anchored by its menu margins
   */
  private static void drawBackgroundImage(Graphics g) {

    // Position and anchor come from loading step 70; when there is no image, nothing is drawn.
    if (GameState.backgroundImage != null) {
      g.drawImage(GameState.backgroundImage, GameState.backgroundX, GameState.backgroundY, GameState.backgroundAnchor);
    }
  }

  /**
     * loads individual splash frames from the /res/logos/ directory sequentially.
     */
  private static boolean loadSplashLogo(int nr, boolean main) {
    String name;
    try {
      name = "/res/logos/logo_";

      // Exit logos use the logo_out_ prefix; frame 0 falls back to the ordinary logo_0, so an exit
      // splash can reuse the start logo.
      if(!main){
          name = "/res/logos/logo_out_";
      }
      // background is cleared first, so a failed load leaves it null, which the exit state in
      // paint treats as nothing to show.
      GameState.background = null;
      GameState.background = loadImage(new StringBuffer().append(name).append(nr).append(".png").toString());

      if (!main && GameState.background == null && nr == 0) {
          name = "/res/logos/logo_";
          GameState.background = loadImage(new StringBuffer().append(name).append(nr).append(".png").toString());
      }

      if (GameState.background == null) {
        return false;
      } else {
        // Clearing isLoading makes the next paint restart the timer for this logo. Its colour
        // comes from the .col file with the same prefix and number.
        GameState.isLoading = false;
        GameState.logoColor = loadColor(new StringBuffer().append(name).append(nr).append(".col").toString());
        return true;
      }
    } catch (Exception e) {
      // Any exception counts as there being no further logo.
      return false;
    }
  }

  /**
     * utility method that loads the background color of the logo.
     */
  private static int loadColor(String filename) {
    // Reads three decimal lines as red, green and blue and packs them as 0xRRGGBB; for example,
    // 255, 128 and 0 give 0xFF8000. Any exception while reading or parsing gives 0.
    int ncol = 0;

    try {
      InputStream in = lineMidlet.instance.getClass().getResourceAsStream(filename);

      int r = Integer.parseInt(LineReader.readLine(in));
      int g = Integer.parseInt(LineReader.readLine(in));
      int b = Integer.parseInt(LineReader.readLine(in));
      in.close();
      ncol = (r << 16) + (g << 8) + b;
    } catch (Exception e) {
      ncol = 0;
    }

    return ncol;
  }

  /**
     * loads an image file from the /res/ directory. the prefix path is automatically added.
     */
  private static Image loadImage(String filename) {

    Image img = null;

    // Names without a leading slash are looked up under /res/, and absolute paths are used as they
    // are. A missing or unreadable image gives null instead of an exception.
    if (filename.charAt(0) != '/') {
      filename = new StringBuffer().append("/res/").append(filename).toString();
    }

    try {
      img = Image.createImage(filename);
    } catch (Exception e) {
      img = null;
    }

    return img;
  }

  /**
   * sleeps the given number of milliseconds, ignoring interruptions
   */
    private static void sleep(long ms) {
	// An interrupt just ends the sleep early.
	try {
	    Thread.sleep(ms);
	} catch (InterruptedException e) {
	}
    }

  /**
   * draws a string at x/y with the given anchor, swinging it horizontally when wider than maxWidth
   */
  public static void drawMarquee(Graphics graphics, BitmapFont font, String text,
                                 int x, int y, int maxWidth, int align) {
    // Text that fits is drawn normally with the given anchor; wider text swings left and right
    // inside a clipped column maxWidth wide.
    int textWidth = font.measureString(text);

    if (textWidth <= maxWidth) {
      font.font.drawString(graphics, text, x, y, align);
      return;
    }

    // Text width plus about a ninth (300 becomes 333) leaves some slack at the ends of the swing.
    int paddedWidth = (textWidth * 10) / 9;

    // Converts the anchor into the column's left and top edges, because the swinging text is drawn
    // with a left-top anchor.
    if ((align & Graphics.HCENTER) != 0) {
      x -= maxWidth >> 1;
    } else if ((align & Graphics.RIGHT) != 0) {
      x -= maxWidth;
    }

    if ((align & Graphics.VCENTER) != 0) {
      y -= font.font.getLineHeight() >> 1;
    } else if ((align & Graphics.BOTTOM) != 0) {
      y -= font.font.getLineHeight();
    }

    // Clips to the column across the full screen height; afterwards the clip is reset to the whole
    // screen, not to the caller's clip.
    ClipHelper.intersectClip(graphics, x, 0, maxWidth, screenHeight);

    int loopDuration = 5000;
    int phase = 0;
    int viewWidth = maxWidth;

    if (paddedWidth >= viewWidth) {
      long midPoint = loopDuration >> 1;
      int frameWidth = paddedWidth + (viewWidth / 5);
      int availableScroll = frameWidth - viewWidth;
      long timePhase;
      int timestamp;

      // Triangle wave over a 5-second cycle: the time rises from 0 to 2500 ms and then falls back
      // to 0, and subtracting 1250 centres it on zero.
      timestamp = (int) (System.currentTimeMillis() % loopDuration);
      timePhase = timestamp;

      if (timestamp > midPoint) {
        timePhase = midPoint - (timestamp % midPoint);
      }

      timePhase -= (midPoint >> 1);
      // phase ranges over plus or minus half of availableScroll. Example: text 300 wide in a
      // 200-wide column gives padded 333, frame 373 and scroll 173, so phase runs from about -86
      // to 86.
      phase = (int) ((timePhase * availableScroll) / midPoint);
    }

    // The text starts centred on the column, shifted left by half the overflow (66 in the
    // example), and then moves by phase.
    font.drawString(graphics, text, x + phase - ((paddedWidth - maxWidth) >> 1), y, Graphics.LEFT | Graphics.TOP, false);

    ClipHelper.setClipRect(graphics, 0, 0, screenWidth, screenHeight);
  }

  /**
   * tracks the active press state and the previous/current pointer position
   */
    protected final void pointerDragged(int x, int y) {
	// Keypad phones ignore pointer input.
	if (SoundManager.keypadPhone) {
	    return;
	}

	// Only the positions and the phase are stored here; the loop does the hit tests on its next
	// tick.
	prevX = curX;
	prevY = curY;
	curX = x;
	curY = y;

	prevTouchState = touchState;
	touchState = 3;
    }

  /**
   * records the initial press coordinates that anchor the drag threshold
   */
    protected final void pointerPressed(int x, int y) {
	if (SoundManager.keypadPhone) {
	    return;
	}

	// All positions start at the press point, so the first drag delta and the tap distance are
	// measured from there.
	pressX = x;
	pressY = y;
	prevX = x;
	prevY = y;
	curX = x;
	curY = y;

	prevTouchState = touchState;
	touchState = 1;
    }

  /**
   * records the release position so the next tick can route it to a touch region
   */
    protected final void pointerReleased(int x, int y) {
	if (SoundManager.keypadPhone) {
	    return;
	}

	// The release position is the point the loop hit-tests as a tap.
	prevX = curX;
	prevY = curY;
	curX = x;
	curY = y;

	// prevTouchState is 3 here if a drag came before the release, which makes the loop apply the
	// 30-pixel tap check.
	prevTouchState = touchState;
	touchState = 2;
    }
}
