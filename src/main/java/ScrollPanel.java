/*
 * Shows wrapped text in a fixed area that scrolls vertically, keeping a ProgressBar in step and
 * drawing an optional icon above or below when more text lies that way. The constructor wraps and
 * measures the text once. render must run each frame: it applies and decays the velocity and
 * records the origin contains uses. Velocity is pixels times 32, so velocity >> 5 is one render's
 * move; drags from ItemList set it through onDrag.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollPanel implements RegionListener
{
    private int width;
    private int height;
    private BitmapFont textRenderer;
    private Image scrollIcon;
    private int textHeight;
    private int iconOffset;
    private int rightPadding;
    ProgressBar scrollbar;
    private int scrollPos;
    private boolean autoScroll;
    private byte[] textData;
    private int originX;
    private int originY;
    ItemList listeners;
    private int scrollSpeed = 1024;
    private int velocity = 0;
    
    public ScrollPanel(int panelWidth, int panelHeight, int scrollbarWidth,
            Image icon, String text, BitmapFont font, ProgressBar bar) {
        // Null text or font returns early, leaving every field at its default.
        if (text == null || font == null) return;
        textRenderer = font;
        if (icon == null) {
            height = panelHeight;
            iconOffset = 0;
        }
        else {
            scrollIcon = icon;
            // Half the icon sits above the text and half below, so the area loses one icon height
            // and starts iconOffset lower.
            height = panelHeight - icon.getHeight();
            iconOffset = icon.getHeight() >> 1;
        }
        textHeight = font.wrapText(text, panelWidth - scrollbarWidth);
        width = panelWidth - scrollbarWidth;
        
        textData = font.readText(text);
        font.measureBytes(textData, width);
        
        scrollPos = 0;
        scrollbar = bar;
        rightPadding = scrollbarWidth;
        scrollbar.setRange(0, textHeight, height);
        scrollbar.setPosition(0);
        
        autoScroll = true;
    }

    private void applyScroll(int pixels) {
        // Short text never scrolls; otherwise scrollPos is clamped: textHeight 300, height 100,
        // scrollPos 180, plus 50, ends at 200.
        if (textHeight < height)
            return;
        scrollPos += pixels;
        if (scrollPos <= 0)
            scrollPos = 0;
        else if (scrollPos > textHeight - height)
            scrollPos = textHeight - height;

        scrollbar.setPosition(scrollPos);
    }

    public final void scrollUp() {
        if (autoScroll) {
            // Height 160 gives 10 * 1024 * 32 / 1024 = 320, so renders move 10, 9, down to 1
            // pixel, 55 in all.
            velocity = -(((height >> 4) * scrollSpeed << 5) >> 10);
        }
        else {
            applyScroll(-(height /2));
        }
    }

    public final void scrollDown() {
        if (autoScroll) {
            velocity = ((height >> 4) * scrollSpeed << 5) >> 10;
        }
        else {
            applyScroll(height/2);
        }
    }

    public final void render(Graphics g, int x, int y) {
        applyScroll(velocity >> 5);
        // Registers on every call, so listeners must be set before the first render.
        listeners.add(this);
        originX = x;
        originY = y;

        ClipHelper.setClipRect(g, x, y + iconOffset, width, height);

        if (textHeight >= height) {
            textRenderer.drawBytes(g, textData, x, y + iconOffset,
                    width, height, scrollPos, Graphics.TOP | Graphics.LEFT);

            scrollbar.paint(
                    g,
                    x + width + rightPadding
                            - scrollbar.getOuterWidth(),
                    y + iconOffset);
        }
        else {
            // Height 100 and textHeight 60 put short text 20 pixels down.
            int offsetY = y + iconOffset + ((height - textHeight) >> 1);
            textRenderer.drawBytes(g, textData, x, offsetY,
                    width, height, scrollPos, Graphics.TOP | Graphics.LEFT);
        }
        
        if (scrollIcon != null) {
            if (scrollPos > 0) {
                ClipHelper.setClipRect(g, x + (width >> 1)
                        - scrollIcon.getWidth(), y, scrollIcon.getWidth() << 1,
                        iconOffset);
                g.drawImage(scrollIcon, x + (width >> 1), y, Graphics.TOP | Graphics.HCENTER);
            }
            // Short text makes textHeight - height negative, so neither arrow shows.
            if (scrollPos < textHeight - height) {
                ClipHelper.setClipRect(g, x + (width >> 1)
                        - scrollIcon.getWidth(), y + height + iconOffset,
                        scrollIcon.getWidth() << 1, iconOffset);
                g.drawImage(scrollIcon, x + (width >> 1), y + height, Graphics.TOP | Graphics.HCENTER);
            }
        }
        
        // Let the scroll velocity decay toward zero
        if (velocity > 0) {
            // scrollSpeed >> 5 is 32, so each render moves one pixel less.
            velocity -= scrollSpeed >> 5;
            if (velocity < 0) velocity = 0;
        }
        else if (velocity < 0) {
            velocity += scrollSpeed >> 5;
            if (velocity > 0) velocity = 0;
        }

        ClipHelper.setClipRect(g, 0, 0, 0, 0);
    }

    public final boolean contains(int x, int y) {
        // Uses the last render's origin, 0, 0 before any render, and ignores iconOffset.
        if (originX < x && x < originX + width && originY < y
                && y < originY + height)
            return true;
        return false;
    }

    public final void onDrag(int dy) {
        // A drag of 4 moves -4 now, then renders move -4, -3, -2, -1.
        velocity = -((dy * scrollSpeed << 5) >> 10);
        applyScroll(velocity >> 5);
    }
}
