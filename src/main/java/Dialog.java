/*
 * Draws a modal message panel. init stores the screen size, font, colors and layout mode in static
 * fields, and it must run before any Dialog is built, because the constructor measures text with
 * that font. The constructor wraps and encodes the message once and fixes the panel size. On each
 * frame, paint fills a backdrop that can grow from the centre, then draws a gradient frame, the
 * panel, the text and up to two button sprites. The caller gives the panel's top edge as
 * screenYOffset.
 */
import javax.microedition.lcdui.Graphics;

public final class Dialog
{
	static int screenWidth;
	static int screenHeight;
	static boolean twoButtonLayout;

	static BitmapFont font;
	static int gradientEnd;
	static int gradientStart;
	static int borderColor;
	static int fillColor;
	static int gradientSteps;
	static boolean animateOpen;

	private byte[] textData;
	private int textHeight;
	private int textAreaWidth;
	int contentHeight;
	private int margin;
	private int panelWidth;

	ImageSprite leftButton;
	ImageSprite rightButton;

	private int currentWidth;
	private int currentHeight;

	/**
	 * color1 becomes the outermost frame color, color2 the frame color next to the panel, color3
	 * the panel fill and color4 the screen backdrop.
	 */
	public static void init( int width, int height, boolean buttonsInPanel, BitmapFont textFont, int color1, int color2, int color3, int color4, int steps, boolean animate )
	{
		screenWidth = width;
		screenHeight = height;
		twoButtonLayout = buttonsInPanel;
		font = textFont;
		gradientEnd = color1;
		gradientStart = color2;
		borderColor = color3;
		fillColor = color4;
		gradientSteps = steps;
		animateOpen = animate;
	}

	public Dialog( String message, ImageSprite leftButtonSprite, ImageSprite rightButtonSprite )
	{
		if( message == null )
		{
			// Returns with textData null and all sizes 0.
			return;
		}

		int textWidth;

		if( !twoButtonLayout )
		{
			// A panel three quarters of the screen wide with a one-eighth margin is centred; for a
			// 240-pixel screen, panelWidth is 180 and margin is 30. With a line height of 12, the
			// text gets 180 - 24 = 156 pixels.
			panelWidth = ( screenWidth * 6 ) / 8;
			textWidth = panelWidth - ( font.font.getLineHeight() << 1 );
			textAreaWidth = textWidth;
			
			// textHeight comes from wrapping the plain string, and the encoded bytes are then
			// passed through measureBytes at the same width before drawing.
			textHeight = font.wrapText( message, textWidth );
			margin = screenWidth / 8;
			
			textData = font.readText( message );
			font.measureBytes( textData, textWidth );
			
			// Adds one line of padding above and below the text.
			contentHeight = textHeight + ( font.font.getLineHeight() << 1 );
			
			leftButton = leftButtonSprite;
			rightButton = rightButtonSprite;
		}
		else
		{
			panelWidth = ( screenWidth * 6 ) / 8;
			textWidth = panelWidth - ( font.font.getLineHeight() << 1 );
			textAreaWidth = textWidth;
			
			textHeight = font.wrapText( message, textWidth );
			margin = screenWidth / 8;
			
			textData = font.readText( message );
			font.measureBytes( textData, textWidth );
			
			leftButton = leftButtonSprite;
			rightButton = rightButtonSprite;
			
			// leftButtonSprite must be non-null here because its image height is read. The extra
			// line and half a button height make room for the button row under the text.
			contentHeight = textHeight + ( font.font.getLineHeight() * 3 ) + ( leftButton.image.getHeight() >> 1 );
		}

		// With animation on, the backdrop starts at size 0 and grows in paint; otherwise it covers
		// the screen from the first frame.
		if( animateOpen )
		{
			currentWidth = 0;
			currentHeight = 0;
		}
		else
		{
			currentWidth = screenWidth;
			currentHeight = screenHeight;
		}
	}

	public final void paint( Graphics graphics, int screenYOffset )
	{
		ClipHelper.setClipRect( graphics, 0, 0, screenWidth, screenHeight );

		int centerX = screenWidth >> 1;

		if( animateOpen )
		{
			if( currentWidth < screenWidth )
			{
				// Each paint grows the backdrop by one eleventh of the screen, clamped at full
				// size; at 240 pixels the step is 21, so 231 is reached after 11 frames and the
				// 12th frame clamps to 240.
				currentWidth += screenWidth / 11;
				if( currentWidth > screenWidth )
				{
					currentWidth = screenWidth;
				}
			}
			if( currentHeight < screenHeight )
			{
				currentHeight += screenHeight / 11;
				if( currentHeight > screenHeight )
				{
					currentHeight = screenHeight;
				}
			}
		}

		graphics.setColor( fillColor );

		// The backdrop stays centred: the left edge is half the unused width.
		graphics.fillRect( ( screenWidth - currentWidth ) >> 1, ( screenHeight - currentHeight ) >> 1, currentWidth, currentHeight );
		
		int shadowSteps = gradientSteps;
		int y = screenYOffset;
		int x = margin;
		int h = contentHeight;
		int w = panelWidth;
		int colorA = gradientStart;
		int colorB = gradientEnd;
		int innerColor = borderColor;
		
		// Channels are held as 8.8 fixed point, so the per-step deltas keep fractional precision.
		final int rA = ( colorA >> 16 & 0xFF ) << 8;
		final int gA = ( colorA >> 8 & 0xFF ) << 8;
		final int bA = ( colorA & 0xFF ) << 8;
		final int rB = ( colorB >> 16 & 0xFF ) << 8;
		final int gB = ( colorB >> 8 & 0xFF ) << 8;
		final int bB = ( colorB & 0xFF ) << 8;
		
		final int dr = ( rA - rB ) / shadowSteps;
		final int dg = ( gA - gB ) / shadowSteps;
		final int db = ( bA - bB ) / shadowSteps;
		int shadowRect = shadowSteps;
		
		// Draws nested rectangles from the outermost inward, each one pixel smaller on every side,
		// so each leaves a one-pixel ring. The color is colorA minus shadowRect steps: with 4
		// steps from red 255 to 0, the rings read 0, 63, 127 and 191 going inward.
		for( ; shadowRect > 0; shadowRect-- )
		{
			graphics.setColor( ( ( rA - shadowRect * dr ) >> 8 << 16 ) + ( ( gA - shadowRect * dg ) >> 8 << 8 ) + ( ( bA - shadowRect * db ) >> 8 ) );
			graphics.fillRect( x - shadowRect, y - shadowRect, w + ( shadowRect << 1 ), h + ( shadowRect << 1 ) );
		}

		int textBlockTop;

		graphics.setColor( innerColor );
		// The panel covers the centre left by the frame rectangles.
		graphics.fillRect( x, y, w, h );

		// Resets the full-screen clip through ClipHelper so that its tracked rectangle stays in
		// step with the Graphics clip.
		ClipHelper.setClipRect( graphics, 0, 0, screenWidth, screenHeight );

		textBlockTop = screenYOffset + font.font.getLineHeight();
		// Text is drawn in black (0), centred on the screen's middle, and starts one line below
		// the panel top.
		font.drawBytes( graphics, textData, centerX, textBlockTop, panelWidth, contentHeight, 0, Graphics.HCENTER | Graphics.TOP );

		// Without the two-button layout the buttons go in the bottom screen corners. With it, they
		// sit inside the panel at one third and two thirds of its width, one line below the text;
		// for a margin of 30 and a panel of 180, that is x 90 and 150.
		if( !twoButtonLayout )
		{
			// buttons in the bottom corners of the screen
			if( leftButton != null )
			{
				leftButton.show( true );
				leftButton.drawAnchored( graphics, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM );
			}
			if( rightButton != null )
			{
				rightButton.show( true );
				rightButton.drawAnchored( graphics, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM );
			}
		}
		else
		{
			// buttons side by side inside the panel, below the text
			if( leftButton != null )
			{
				leftButton.show( true );
				leftButton.drawAnchored( graphics, margin + ( panelWidth / 3 ), screenYOffset + textHeight + ( font.font.getLineHeight() << 1 ), Graphics.HCENTER | Graphics.TOP );
			}
			if( rightButton != null )
			{
				rightButton.show( true );
				rightButton.drawAnchored( graphics, margin + ( ( panelWidth << 1 ) / 3 ), screenYOffset + textHeight + ( font.font.getLineHeight() << 1 ), Graphics.HCENTER | Graphics.TOP );
			}
		}
	}
}
