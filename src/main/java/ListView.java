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
        dragging = false;                        // 拖拽状态
        dragStartY = 0;
        dragY = 0;
        velocity = 0;
        lastTouchX = 0;
        activeItem = -1;
        tapCount = 0;
    }
    
    public final boolean isSelectable(int x, int y) {
        if (layout.top < y && y < layout.bottom && x > layout.width
                - (layout.scrollOffset >> 1) && x < layout.width
                + (layout.scrollOffset >> 1)) return true;
        return false;
    }
    
    public final void onSelect(int y) {
        MenuScroller.scrollBy((MenuScroller.velocity = -((y * scrollSpeed) << 5 >> 10)) >> 5);
    }
}
