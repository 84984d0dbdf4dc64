/*
 * Holds one list region's geometry, colours, images, fonts and scrollbar, all fixed in its
 * constructor.
 */
import javax.microedition.lcdui.Image;

final class MenuItem
{
    
    public int top;
    public int bottom;
    public int width = 100;
    public int rowHeight = 15;
    public int labelWidth = 40;
    public int marginLeft;
    public int state;
    public int barBorderColor;
    public int barFillColor;
    public Image icon;
    public Image selectedIcon;
    public BitmapFont leftAction;
    public BitmapFont rightAction;
    public int scrollOffset;
    public int layoutMode = 0;
    public ProgressBar scrollbar;
    public boolean visible;
    
    public MenuItem(int totalWidth, int topEdge, int paddingPixels,
            int totalHeight, int itemHeight, Image upper, Image lower,
            BitmapFont leftFont, BitmapFont rightFont, int tickBarWidth,
            int tickBarHeight) {
        width = totalWidth;
        // Without a lower image the region spans totalHeight; with one, both ends shrink by its
        // height: topEdge 20, totalHeight 200 and a 10-pixel image give top 30, bottom 210.
        if (lower == null) {
            top = topEdge;
            bottom = topEdge + totalHeight;
            rowHeight = 0;
        }
        else {
            rowHeight = lower.getHeight();
            top = topEdge + rowHeight;
            bottom = topEdge + totalHeight - rowHeight;
        }
        labelWidth = itemHeight;
        scrollOffset = paddingPixels;
        marginLeft = 0;
        state = 1;
        barBorderColor = 0;
        barFillColor = 0xFFFFFF;
        icon = upper;
        selectedIcon = lower;
        leftAction = leftFont;
        rightAction = rightFont;
        // Made after top and bottom so its length is the inner span.
        scrollbar = new ProgressBar(tickBarWidth, bottom - top, tickBarHeight);
        // layoutMode is 0 when SoundManager.stepScroll is set, else 1.
        if (SoundManager.stepScroll) layoutMode = 0;
        else layoutMode = 1;
        
        visible = true;
    }
}
