/*
 * Scrolls and draws the items of one ListView at a time, keeping the active view's scroll state in
 * static fields. setState swaps views by saving those fields into the outgoing view and loading
 * the incoming one's. paint runs updateLayout, which counts the visible items, derives the scroll
 * bounds and steps scrollOffset toward targetOffset. It then draws the rows, highlight, arrows and
 * scrollbar, and records which item is selected in hoverIndex. scrollUp, scrollDown and scrollBy
 * only move targetOffset or the cursor, so motion appears over later paints. dirty rejects new key
 * steps and activations until the offset settles.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScroller {
    /**
     * Screen size stored by the constructor; drawItem and drawArrow use it for clip rectangles.
     */
    private static int width;
    private static int height;
    public static ListView current = null;
    private static int scrollOffset = 0; // Current vertical scroll position in pixels.
    private static boolean dirty = false; // Set while a scroll step is in progress; blocks further input until it ends.
    private static int contentHeight = 0; // Upper bound for valid scroll offsets.
    private static int minOffset = 0; // Lower bound for valid scroll offsets.
    private static int targetOffset = 0; // Desired scroll position the scroller moves toward.
    private static int selectedIndex = 0; // Selected item index in item-wise scrolling mode.
    private static int hoverIndex = -1; // Highlighted item index derived from scroll position.
    public static int velocity=0; // Auto-scroll velocity accumulator; positive/negative indicates scroll direction.
    
    public static void setState(ListView menu){       
        // The ListView fields are reused under other names: scrollOffset goes to centerX, velocity
        // goes to tapCount, and so on. Saving and loading must use the same pairing, or a view
        // loses its position when it becomes current again.
        if(MenuScroller.current!=null){
            MenuScroller.current.centerX = MenuScroller.scrollOffset;
            MenuScroller.current.dragging = MenuScroller.dirty;
            MenuScroller.current.dragStartY = MenuScroller.contentHeight;
            MenuScroller.current.dragY = MenuScroller.minOffset;
            MenuScroller.current.velocity = MenuScroller.targetOffset;
            MenuScroller.current.lastTouchX = MenuScroller.selectedIndex;
            MenuScroller.current.activeItem = MenuScroller.hoverIndex;
            MenuScroller.current.tapCount = MenuScroller.velocity;
        }
        MenuScroller.current = menu;
        MenuScroller.scrollOffset = menu.centerX;
        MenuScroller.dirty = menu.dragging;
        MenuScroller.contentHeight = menu.dragStartY;
        MenuScroller.minOffset = menu.dragY;
        MenuScroller.targetOffset = menu.velocity;
        MenuScroller.selectedIndex = menu.lastTouchX;
        MenuScroller.hoverIndex = menu.activeItem;
        MenuScroller.velocity = menu.tapCount;
    }
    
    /**
     * Resets the shared static state but leaves velocity as it was; any instance overwrites the
     * one screen size used by all drawing.
     */
    public MenuScroller(int width, int height) {
        MenuScroller.width = width;
        MenuScroller.height = height;
        MenuScroller.scrollOffset = 0;
        MenuScroller.dirty = false;
        MenuScroller.contentHeight = 0;
        MenuScroller.minOffset = 0;
        MenuScroller.targetOffset = 0;
        MenuScroller.selectedIndex = 0;
        MenuScroller.hoverIndex = -1;        
    }
     
    public static void paint(Graphics g) {
    	if(current != null && current.items != null) {
            updateLayout();
            int y = 0;
	    // The item whose computed row lands exactly on minY becomes hoverIndex. Example:
	    // labelWidth 20 and scrollOffset 40 put the third visible item on minY. While a 4-pixel
	    // step sits between rows, no item matches, and activateSelected then does nothing.
	    if (2 == current.layout.state) {
                drawHighlight(g, current.minY);
                hoverIndex = -1;
                for (int z = y = 0; z < current.items.length; ++z) {
                    if (current.items[z] == null || !current.items[z].isVisible()) continue;
                    int n = current.minY - scrollOffset + y;
                    drawItem(g, current.layout.width, n, current.items[z], current.items[z].isHeld(), true);
                    y += current.layout.labelWidth;
                    if (n != current.minY) continue;
                    hoverIndex = z;
                }
            } else if (0 == current.layout.state) {
                drawHighlight(g, current.minY);
                int y2 = 0;
                hoverIndex = -1;
                for (int z2 = 0; z2 < current.items.length; ++z2) {
                    if (current.items[z2] == null || !current.items[z2].isVisible()) continue;
                    y2 = current.minY - scrollOffset + y;
                    // Wrap items that scrolled out of view around to the other end.
                    if (y2 + current.layout.labelWidth < current.layout.top) {
                        // current.selectedIndex holds the visible item count set by updateLayout,
                        // so this shift moves a row by one full cycle. Example: 5 items of height
                        // 20, a row at -30 above the top moves to 70.
                        y2 += current.selectedIndex * current.layout.labelWidth;
                    } else if (y2 > current.layout.bottom) {
                        y2 -= current.selectedIndex * current.layout.labelWidth;
                    }
                    if (y2 == current.minY) {
                        hoverIndex = z2;
                    }
                    drawItem(g, current.layout.width, y2, current.items[z2], current.items[z2].isHeld(), true);
                    y += current.layout.labelWidth;
                }
            } else if (1 == current.layout.state) {
                y = 0;
                hoverIndex = -1;
                for (int z2 = 0; z2 < current.items.length; ++z2) {
                	if (current.items[z2] == null || !current.items[z2].isVisible()) continue;
                    int n = current.minY - scrollOffset + y;
                    // MenuScroller.selectedIndex counts visible rows, but hoverIndex stores the
                    // array index. Hidden or null entries before the cursor therefore make the two
                    // differ.
                    if (y == MenuScroller.selectedIndex * current.layout.labelWidth) {
                        drawHighlight(g, n);
                        hoverIndex = z2;
                        // The cursor item is pressed before drawItem reads isHeld. The loop after
                        // the rows releases every item again.
                        if (current.layout.marginLeft == 2 && SoundManager.keypadPhone) {
                            current.items[z2].press();
                        }
                    }
                    drawItem(g, current.layout.width, n, current.items[z2], current.items[z2].isHeld(), true);
                    y += current.layout.labelWidth;
                }
                if (current.layout.marginLeft == 2 && SoundManager.keypadPhone) {
                    for (int z2 = 0; z2 < current.items.length; ++z2) {
                        if (current.items[z2] != null) current.items[z2].release();
                    }
                }
            }
            // Arrows sit half a row outside the list area, above the top and below the bottom.
            int y4 = current.layout.top - (current.layout.rowHeight >> 1);
            int y5 = current.layout.bottom + (current.layout.rowHeight >> 1);
            switch (current.layout.state) {
                case 0: {
                    // A wrapping list always shows both arrows once it has at least two visible
                    // items.
                    if (current.selectedIndex > 1) {
                        drawArrow(g, y4, true);
                        drawArrow(g, y5, false);
                    }
                    break;
                }
                case 1:  {
                    if (scrollOffset > 0) {
                        drawArrow(g, y4, true);
                    }
                    if (scrollOffset < contentHeight) {
                        drawArrow(g, y5, false);
                        break;
                    }
                    break;
                }
            }
            // The scrollbar needs a positive scroll range and at least one visible item; y is
            // reassigned as a side effect. layout.width acts as the row centre, so the x position
            // lies inside the right edge. Example: width 120, layout.scrollOffset 200, bar width 4
            // and border 1 give 120+100-8-2 = 210.
            if (current.layout.visible && contentHeight - minOffset > 0 && (y = current.selectedIndex * current.layout.labelWidth) > 0) {
                int sw = current.layout.width + (current.layout.scrollOffset >> 1) - ((current.layout.scrollbar.width << 1) + (current.layout.scrollbar.borderWidth << 1));
                current.layout.scrollbar.paint(g, sw, current.layout.top);
            }
            // The view is added to its listeners on every painted frame.
            if(current.listeners!=null) current.listeners.add(current);
        }
    }
    
    // layout.state: 0 wraps around, 1 moves a selection cursor, 2 selects the item at minY.
    public static void updateLayout() {
        // Runs once per paint. The visible count it stores in current.selectedIndex is the basis
        // for every bound and wrap below.
        int z;
        if(current!=null){
            int count = 0;
            for (z = 0; z < current.items.length; ++z) {
                if (current.items == null || current.items[z] == null || !current.items[z].isVisible()) continue;
                ++count;
            }
            current.selectedIndex = count;
        }
        if (current.layout.state == 0) {
            // Allows one row of slack at each end, so the target can step past either end before
            // the wrap below moves it. Example: 5 items of height 20 give bounds -20 and 120.
            MenuScroller.minOffset = -current.layout.labelWidth;
            MenuScroller.contentHeight = current.selectedIndex * current.layout.labelWidth + current.layout.labelWidth;
        } else if (current.layout.state == 1) {
            MenuScroller.minOffset = 0;
            // z is the number of whole rows that fit. Example: a 100-pixel area with 20-pixel rows
            // fits 5, so 8 items give contentHeight 60. With 3 items the result is -40, which is
            // clamped to 0.
            z = (current.layout.bottom - current.layout.top) / current.layout.labelWidth;
            MenuScroller.contentHeight = current.selectedIndex * current.layout.labelWidth - z * current.layout.labelWidth;
            if (MenuScroller.contentHeight < MenuScroller.minOffset) {
                MenuScroller.contentHeight = MenuScroller.minOffset;
            }
        } else if (current.layout.state == 2) {
            MenuScroller.minOffset = 0;
            // The limit lets the last item be scrolled up to minY: (count-1) rows.
            MenuScroller.contentHeight = current.selectedIndex * current.layout.labelWidth - current.layout.labelWidth;
        }
        if (current.layout.state == 0) {
            // Both target and offset shift by a full cycle, so the animation keeps going without a
            // visible jump. Example: count 5, row 20, target -20 and offset 0 become 80 and 100,
            // and the offset then steps down to 80.
            if (MenuScroller.targetOffset < 0) {
                MenuScroller.targetOffset += current.selectedIndex * current.layout.labelWidth;
                MenuScroller.scrollOffset += current.selectedIndex * current.layout.labelWidth;
            }
            if (MenuScroller.targetOffset > current.selectedIndex * current.layout.labelWidth) {
                MenuScroller.targetOffset -= current.selectedIndex * current.layout.labelWidth;
                MenuScroller.scrollOffset -= current.selectedIndex * current.layout.labelWidth;
            }
        } else if (current.layout.state == 2) {
            if (MenuScroller.targetOffset <= 0) {
                MenuScroller.targetOffset = 0;
            }
            if (MenuScroller.targetOffset > current.selectedIndex * current.layout.labelWidth - current.layout.labelWidth) {
                MenuScroller.targetOffset = current.selectedIndex * current.layout.labelWidth - current.layout.labelWidth;
            }
        }
        // layoutMode 0 moves a whole row per frame; other modes move 4 pixels. Example: a 20-pixel
        // row takes five frames. An overshoot snaps to the target, which clears dirty.
        if (MenuScroller.scrollOffset < MenuScroller.targetOffset) {
            if (current.layout.layoutMode == 0) {
                MenuScroller.scrollOffset += current.layout.labelWidth;
            } else {
                MenuScroller.scrollOffset += 4;
            }
            if (MenuScroller.scrollOffset >= MenuScroller.targetOffset) {
                MenuScroller.scrollOffset = MenuScroller.targetOffset;
                MenuScroller.dirty = false;
            }
        } else if (MenuScroller.scrollOffset > MenuScroller.targetOffset) {
            if (current.layout.layoutMode == 0) {
                MenuScroller.scrollOffset -= current.layout.labelWidth;
            } else {
                MenuScroller.scrollOffset -= 4;
            }
            if (MenuScroller.scrollOffset <= MenuScroller.targetOffset) {
                MenuScroller.scrollOffset = MenuScroller.targetOffset;
                MenuScroller.dirty = false;
            }
        } else {
            // Clearing dirty here is what lets scrollUp, scrollDown and activateSelected act
            // again.
            MenuScroller.dirty = false;
        }
        // The fling adds velocity/32 to the target each frame and decays by scrollSpeed/32 without
        // crossing zero. Example: velocity 320 with scrollSpeed 64 moves 10 pixels, leaving 318.
        // Because >> rounds toward negative infinity, a small negative velocity still moves 1
        // pixel per frame.
        scrollBy(velocity>>5);
        if (velocity>0) {
            velocity-=current.scrollSpeed>>5;
            if(velocity<0)velocity=0;
        } else if (velocity<0) {
        	velocity+=current.scrollSpeed>>5;
            if(velocity>0)velocity=0;
        }
        current.layout.scrollbar.setRange(0, contentHeight+(current.selectedIndex*current.layout.labelWidth), current.selectedIndex*current.layout.labelWidth);
        current.layout.scrollbar.setPosition(scrollOffset);
    }
     
    /**
     * With an icon, the image holds two stacked frames. The clip shows one half-height band, and
     * held rows draw the image shifted up so the lower frame shows. Example: icon height 40 and
     * row 30 give a 20-pixel band starting 5 pixels into the row. Anchor 17 centres the image
     * horizontally on x, top-aligned. The label marquee spans 90% of the icon width, or of
     * layout.scrollOffset when there is no icon. The clip is reset to the full screen afterwards.
     */
    private static void drawItem(Graphics g, int x, int y, TextComponent item, boolean highlight, boolean dragging) {
        int offset = 0;
        int rowWidth = current.layout.icon != null ? current.layout.icon.getWidth() : current.layout.scrollOffset;
    	if (current.layout.icon != null) {
            int backgroundX;
            offset = current.layout.icon.getHeight()>>1;
            y += (current.layout.labelWidth-offset)>>1;
            int backgroundY = 0;        
            int top = (y<current.layout.top)?current.layout.top:y;
            int bottom = (y+offset>current.layout.bottom)?current.layout.bottom:y+offset;
            // The first clip keeps the row inside layout.top to layout.bottom; the second limits
            // it to the icon band.
            ClipHelper.intersectClip(g, 0, top, MenuScroller.width, bottom-top);
            ClipHelper.intersectClip(g, 0, y, MenuScroller.width, offset);        
            g.drawImage(current.layout.icon, x, y-(highlight?offset:0), 17);
            // The touch region starts at x minus half the icon width because the image is centred
            // on x. It uses the top clamped to the list area.
            TouchRegions.addRegion(x-((backgroundX = current.layout.icon.getWidth())>>1), top, backgroundX, offset, item);
        }
        if (highlight) {
            MainCanvas.drawMarquee(g, current.layout.leftAction, item.getLabel(), x, y+(offset>>1), (rowWidth*9)/10, 3);
        } else {
            MainCanvas.drawMarquee(g, current.layout.rightAction, item.getLabel(), x, y+(offset>>1), (rowWidth*9)/10, 3);
        }
        ClipHelper.setClipRect(g, 0, 0, MenuScroller.width, MenuScroller.height);
    }
    
    /**
     * In cursor mode, the view scrolls only when the new cursor row would rise above the scrolled
     * top. Example: row 20, offset 40, cursor 2 to 1 gives 20-40 < 0, so the target drops 20. In
     * other modes the target moves one row, clamped to minOffset. dirty is set on every accepted
     * call, even one that changes nothing.
     */
    public static void scrollUp() {
        if (MenuScroller.dirty) {
            return;
        }
        if (current.layout.state == 1) {
            if (MenuScroller.selectedIndex <= 0) {
                MenuScroller.selectedIndex = 0;
            } else if (--MenuScroller.selectedIndex * current.layout.labelWidth - MenuScroller.scrollOffset < 0) {
                MenuScroller.targetOffset -= current.layout.labelWidth;
                MenuScroller.dirty = true;
            }
        } else {
            if (MenuScroller.scrollOffset - current.layout.labelWidth < MenuScroller.minOffset) {
                MenuScroller.targetOffset = MenuScroller.minOffset;
                MenuScroller.dirty = true;
                return;
            }
            MenuScroller.targetOffset = MenuScroller.scrollOffset - current.layout.labelWidth;
        }
        MenuScroller.dirty = true;
    }
    
    /**
     * The cursor stays below the visible count. The view scrolls when the new row's bottom passes
     * the area height. Example: area 100, row 20, offset 0, cursor 4 to 5 gives 120 > 100.
     */
    public static void scrollDown() {
        if (MenuScroller.dirty) {
            return;
        }
        if (current.layout.state == 1) {
            if (MenuScroller.selectedIndex >= current.selectedIndex) {
                MenuScroller.selectedIndex = current.selectedIndex - 1;
            } else if (MenuScroller.selectedIndex < current.selectedIndex - 1) {
                ++MenuScroller.selectedIndex;
                if (-MenuScroller.scrollOffset + (MenuScroller.selectedIndex + 1) * current.layout.labelWidth > current.layout.bottom - current.layout.top) {
                    MenuScroller.targetOffset += current.layout.labelWidth;
                    MenuScroller.dirty = true;
                }
            }
        } else {
            if (MenuScroller.scrollOffset + current.layout.labelWidth > MenuScroller.contentHeight) {
                MenuScroller.targetOffset = MenuScroller.contentHeight;
                MenuScroller.dirty = true;
                return;
            }
            MenuScroller.targetOffset = MenuScroller.scrollOffset + current.layout.labelWidth;
        }
        MenuScroller.dirty = true;
    }
    
    /**
     * Setting dirty allows one activation until updateLayout next settles. A hoverIndex of -1
     * dispatches nothing.
     */
    public static void activateSelected() {
        if (!MenuScroller.dirty) {
            MenuScroller.dirty = true;
            if(current!=null && hoverIndex>=0){
                CommandHandler.dispatch(current.items[hoverIndex]);
            }
        }
    }
    
    /**
     * Draws only on keypad phones with marginLeft 0. The bar has top and bottom borders
     * labelWidth/10 thick, at least 1: a row of 30 gives 3, a row of 8 gives 1.
     */
    private static void drawHighlight(Graphics g, int y) {
        int d;
        if(SoundManager.keypadPhone){
            switch (current.layout.marginLeft) {
                case 0:{
                    g.setColor(current.layout.barFillColor);
                    g.fillRect(current.layout.width-(current.layout.scrollOffset>>1),y,current.layout.scrollOffset,current.layout.labelWidth);
                    int width = (d = current.layout.labelWidth/10)<=0?1:d;
                    g.setColor(current.layout.barBorderColor);
                    g.fillRect(current.layout.width-(current.layout.scrollOffset>>1),y,current.layout.scrollOffset,width);
                    g.fillRect(current.layout.width - (current.layout.scrollOffset >> 1), y + current.layout.labelWidth - width, current.layout.scrollOffset, width);
                    break;
                }
                default:
            }
        }
    }
    
    /**
     * The icon holds two stacked frames. The clip is half its height, centred on y; the up arrow
     * shows the top half and the down arrow the bottom half.
     */
    private static void drawArrow(Graphics g, int y, boolean highlight) {        
        if (current.layout.selectedIcon != null) {
            int y2 = current.layout.selectedIcon.getHeight() >> 1;
            y -= y2 >> 1;
            ClipHelper.setClipRect(g, 0, y, width, y2);
            g.drawImage(current.layout.selectedIcon, current.layout.width, y - (highlight ? 0 : y2), 17);
        }
    }    

    /**
     * Clamps the target to [minOffset, contentHeight], which updateLayout recomputes each frame.
     */
    public static void scrollBy(int offset) {
        MenuScroller.targetOffset += offset;
        if (MenuScroller.targetOffset <= MenuScroller.minOffset) {
            MenuScroller.targetOffset = MenuScroller.minOffset;
        } else if (MenuScroller.contentHeight < MenuScroller.targetOffset) {
            MenuScroller.targetOffset = MenuScroller.contentHeight;
        }
    }  
    
    /**
     * Calls release on every non-null item of the current view.
     */
    public static void refreshItems(){
        if(MenuScroller.current!=null && MenuScroller.current.items!=null){
            for(int i=0;i<current.items.length;i++){
                if(current.items[i]!=null){
                    current.items[i].release();
                }
            }
        }
    }
    
}
