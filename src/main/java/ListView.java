/**
 * Makes a list region respond to pointer drags: contains tests a point against its MenuItem
 * bounds, and onDrag turns the drag distance into a MenuScroller velocity.
 */
final class ListView implements RegionListener
{
    public TextComponent[] items;
    public int selectedIndex;
    public MenuItem layout;
    public int minY;
    public int centerX;
    public boolean dragging;
    public int dragStartY;
    public int dragY;
    public int velocity;
    public int lastTouchX;
    public int activeItem;
    public int tapCount;
    ItemList listeners;
    int scrollSpeed;
    
    public ListView(TextComponent[] textLabels, MenuItem panel) {
        items = textLabels;
        selectedIndex = 0;
        layout = panel;
        if (layout.state == 1) minY = layout.top;
        
        scrollSpeed = 1024;
        centerX = 0;
        dragging = false;
        dragStartY = 0;
        dragY = 0;
        velocity = 0;
        lastTouchX = 0;
        activeItem = -1;
        tapCount = 0;
    }
    
    public final boolean contains(int x, int y) {
        // y must lie strictly between top and bottom, and x within half of scrollOffset around
        // width: width 100, scrollOffset 40 accept x from 81 to 119.
        if (layout.top < y && y < layout.bottom && x > layout.width
                - (layout.scrollOffset >> 1) && x < layout.width
                + (layout.scrollOffset >> 1)) return true;
        return false;
    }
    
    public final void onDrag(int dy) {
        // dy * 1024 * 32 / 1024 is dy * 32, stored as velocity; shifting back by 5 scrolls by -dy
        // now.
        MenuScroller.scrollBy((MenuScroller.velocity = -((dy * scrollSpeed) << 5 >> 10)) >> 5);
    }
}
