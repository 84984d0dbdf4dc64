import javax.microedition.lcdui.Graphics;

// ================================================================================
// ClipHelper.java: Wrapper class for graphics clipping
// Tracks the current clip rectangle to allow for intersection operations
// ================================================================================
public final class ClipHelper
{
	private static int clipX;
	private static int clipY;
	private static int clipW;
	private static int clipH;

	public static void setClipRect( final Graphics graphics, final int x, final int y, final int w, final int h )
	{
		graphics.setClip( x, y, w, h );
		clipX = x;
		clipY = y;
		clipW = w;
		clipH = h;
	}

	/**
	 * Intersects with the rectangle last recorded by this class, not with the Graphics' current
	 * clip, so every clip change must go through setClipRect for the result to hold.
	 */
	public static void intersectClip( final Graphics graphics, final int x, final int y, final int w, int h )
	{
		// Compute intersection of requested rect with current clip
		int newW;
		int x1, y1, x2, y2;

		x1 = (clipX < x) ? x : clipX;
		y1 = (clipY < y) ? y : clipY;

		// Example: current clip x 0 width 100, request x 80 width 40 gives x1 80, x2 100, width
		// 20.
		x2 = ((clipX + clipW) > (x + w)) ? (x + w) : (clipX + clipW);
		y2 = ((clipY + clipH) > (y + h)) ? (y + h) : (clipY + clipH);

		newW = x2 - x1;
		h = y2 - y1;
		clipX = x1;
		clipY = y1;
		clipW = newW;

		// Height is clamped at zero when the rectangles do not overlap vertically; the width is
		// stored as computed.
		if (h < 0)
			h = 0;
		
		clipH = h;
		graphics.setClip(clipX, clipY, clipW, clipH);
	}

}
