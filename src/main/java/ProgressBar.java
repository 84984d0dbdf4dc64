/*
 * Draws a vertical bar: a bordered track with a filled segment whose length is progress over the
 * range and whose offset is position over the remaining range. As position goes from 0 to maxValue
 * - progress, the segment moves from top to bottom. Until setRange sets a non-zero range, paint
 * draws nothing.
 */
import javax.microedition.lcdui.Graphics;

public final class ProgressBar
{
	int width;
	private int barHeight;
	int borderWidth;
	private int bgColor;
	private int trackColor;
	private int fillColor;
	private int minValue;
	private int maxValue;
	private int progress;
	private int remaining;
	private int position;

	public ProgressBar( int barWidth, int outerHeight, int borderWidth )
	{
		this.width = barWidth;
		// Stores the inner height: an outer height of 50 with a border of 2 gives 46.
		this.barHeight = outerHeight - ( borderWidth << 1 );
		this.borderWidth = borderWidth;
		
		bgColor = 0xFFFFFF;	// white
		trackColor = 0x202020; // dark gray
		fillColor = 0xa0a0a0; // gray
	}
	
	// the first argument is ignored, the range always starts at 0
	public final void setRange( int maxValue, int param, int progress )
	{
		this.minValue = 0;
		this.maxValue = param;
		this.progress = progress;
		this.remaining = this.maxValue - this.progress;
	}

	public final void setColors( int bg, int track, int fill )
	{
		this.bgColor = bg;
		this.trackColor = track;
		this.fillColor = fill;
	}

	public final void setPosition( int value )
	{
		// Values outside 0 to maxValue are ignored, and the previous position is kept.
		if( value < minValue || maxValue < value )
		{
			return;
		}
		position = value;
	}

	public final void paint( Graphics graphics, int xOffset, int yOffset )
	{
		if( maxValue - minValue == 0 )
		{
			return;
		}
		
		int outerX = xOffset;
		int outerY = yOffset;
		int outerW = width + ( borderWidth << 1 );
		int outerH = barHeight + ( borderWidth << 1 );

		ClipHelper.setClipRect( graphics, outerX, outerY, outerW, outerH );

		graphics.setColor( bgColor );
		graphics.fillRect( outerX, outerY, outerW, outerH );

		int innerX = outerX + borderWidth;
		int innerY = outerY + borderWidth;
		int innerW = outerW - ( borderWidth << 1 );
		int innerH = outerH - ( borderWidth << 1 );

		ClipHelper.setClipRect( graphics, innerX, innerY, innerW, innerH );

		graphics.setColor( trackColor );
		graphics.fillRect( innerX, innerY, innerW, innerH );

		// With barHeight 100, range 200 and progress 50, fillHeight is 25 and emptyHeight is 75.
		// Since remaining is 150, position 75 gives an offset of 75 * 75 / 150 = 37.
		int fillHeight = ( progress * barHeight ) / ( maxValue - minValue );
		int emptyHeight = barHeight - fillHeight;
		int yOff = remaining == minValue ? 0 : ( ( position - minValue ) * emptyHeight ) / ( remaining - minValue );

		graphics.setColor( fillColor );
		graphics.fillRect( innerX, innerY + yOff, width, fillHeight );
	}

	public final int getOuterWidth()
	{
		return width + ( borderWidth << 1 );
	}
}
