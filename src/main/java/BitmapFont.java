/*
 * Wraps a BitmapFont2 loaded from the resource path "/res/fonts/font" followed by the index, and
 * forwards every call to it. Encoded text follows a fixed sequence, as Dialog uses it: readText
 * encodes once, measureBytes is called with the wrap width, and the same bytes then go to
 * drawBytes on each paint. The String methods draw or measure without encoding.
 */
import javax.microedition.lcdui.Graphics;

final class BitmapFont
{
	BitmapFont2 font;

	public BitmapFont( final int fontIndex )
	{
		// Prints the font path before loading.
		System.out.println( "/res/fonts/font" + fontIndex );
		this.font = new BitmapFont2( "/res/fonts/font" + fontIndex );
	}

	// Encodes text into the byte form used by drawBytes and measureBytes
	public final byte[] readText( final String text )
	{
		return font.encode( text );
	}

	// Draws text that was encoded by readText
	public final int drawBytes( final Graphics graphics, final byte[] bytes, final int x, final int y, final int width, final int height, final int argb, final int anchor )
	{
		return font.drawWrapped( graphics, bytes, x, y, width, height, argb, anchor );
	}
	
	public final int drawString( final Graphics graphics, final String text, int x, final int y, int width, final boolean multiline )
	{
		// Always anchors at the top-left of x and y.
		return this.font.drawString( graphics, text, x, y, Graphics.TOP | Graphics.LEFT );
	}
	
	public final int measureBytes( final byte[] bytes, final int width )
	{
		return font.wrapInPlace( bytes, width );
	}

	public final int measureString( final String text )
	{
		return font.measureWidth( text );
	}

	public final int wrapText( final String text, final int wrapWidth )
	{
		return font.wrapText( text, wrapWidth );
	}
}
