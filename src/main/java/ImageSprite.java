/*
 * Draws an image treated as two frames stacked vertically, each half the image height, and
 * registers one frame's area with TouchRegions for this element.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ImageSprite extends UiElement {

    Image image;

    public ImageSprite(Image img, int parseInt, int i) {
        code = parseInt;
        index = i;
        image = img;
    }

    @Override
    public final void drawAnchored(Graphics g, int x, int y, int posAnchor) {
        if (!isVisible()) {
            return;
        }

        // Horizontal anchors use the full width and vertical ones the frame height: BOTTOM moves
        // up by half the image height, VCENTER by a quarter.
        if ((posAnchor & Graphics.RIGHT) != 0) {
            x -= image.getWidth();
        } else if ((posAnchor & Graphics.HCENTER) != 0) {
            x -= image.getWidth() >> 1;
        }
        if ((posAnchor & Graphics.BOTTOM) != 0) {
            y -= image.getHeight() >> 1;
        } else if ((posAnchor & Graphics.VCENTER) != 0) {
            y -= image.getHeight() >> 2;
        }

        int ofs = 0;
        // While held, the image is drawn one frame higher, so its lower frame lands in the area
        // passed to ClipHelper.
        if (isHeld()) {
            ofs = image.getHeight() >> 1;
        }

        ClipHelper.setClipRect(g, x, y, image.getWidth(), image.getHeight() >> 1);
        g.drawImage(image, x, y - ofs, Graphics.LEFT | Graphics.TOP);

        TouchRegions.addRegion(x, y, image.getWidth(), image.getHeight() >> 1, this);
    }
}
