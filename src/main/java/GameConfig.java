/*
 * Loads settings from line-based text resources into public static fields that the rest of the
 * program reads. Each loader opens its resource, reads values one line at a time with LineReader
 * in a fixed order, and closes the stream. A color is three lines of decimal red, green and blue.
 * A missing resource or any line that fails to parse stops the loader early: fields already read
 * keep their new values, and the rest keep their previous ones. Only loadMenuConfig reports this,
 * through configLoaded.
 */
import java.io.InputStream;

public final class GameConfig
{
	private static int[] gameIds;

	public static int menuBorderColor;
	public static boolean menuShowFrame = true;
	public static int menuBackColor;
	public static int menuTextColor;
	public static int menuHighlightColor;
	public static int menuSpacing;
	public static int menuItemHeight;
	public static boolean barHighlight;
	public static int barBorderColor;
	public static int barFillColor;

	/**
	 * Becomes true only after all 31 lines of the menu file parse.
	 */
	public static boolean configLoaded = false;

	public static int backgroundYPlace = 0;
	public static int backgroundXPlace = 0;
	public static int backgroundVAnchor = 0;
	public static int backgroundHAnchor = 0;

	//= pup 

	public static int pupCount = 4;

	public static int pupColor1 = 0x111111;
	public static int pupColor2 = 0x111111;
	public static int pupColor3 = 0xEEEEEE;
	public static int pupColor4 = 0xFFFFFF;

	//= loading bar

	public static int barWidth = 3;
	public static int barHeight = 3;

	public static int barColor1 = 0xFF00FF;
	public static int barColor2 = 0xF0F0F0;
	public static int barColor3 = 0xFF00FF;
	public static int barColor4 = 0xFFFF00;

	public static boolean useBarImage = false;

	// ==========================================================
	// Returns the base URL of the download server
	// ==========================================================
	public static String getServerUrl()
	{
		return "http://shop.server.example/shp/ota/serve/midlet/";
	}

	// ==========================================================
	// Returns the JAD file path
	// ==========================================================
	public static String getJadPath()
	{
		return "/file.jad";
	}

	/**
	 * The first line is the number of ids, followed by one id per line; for example, "2", "17",
	 * "40" gives {17, 40}.
	 */
	public static void loadGames()
	{
		InputStream input = lineMidlet.instance.getClass().getResourceAsStream( "/res/games/supported_games.txt" );
		String line;

		try
		{
			// If this first line fails, gameIds keeps its previous value, which is null before any
			// load. A later failure leaves the remaining slots at 0.
			gameIds = new int[Integer.parseInt( LineReader.readLine( input ) )];
			for( int i = 0; i < gameIds.length; ++i )
			{
				line = LineReader.readLine( input );
				gameIds[i] = Integer.parseInt( line );
			}
			input.close();
		}
		catch( Exception e )
		{
		}
	}

	/**
	 * Returns null until a load has parsed the count line.
	 */
	public static int[] getGameIds()
	{
		return gameIds;
	}

	/**
	 * Reads 31 lines in this order: border color, frame flag, back, text and highlight colors,
	 * item height, spacing, bar highlight flag, bar border and fill colors, two ignored numbers,
	 * pause color, and four background placement values.
	 */
	public static void loadMenuConfig()
	{
		InputStream input;
		input = lineMidlet.instance.getClass().getResourceAsStream( "/res/menu/menu.mnucfg" );

		try
		{
			int r;
			int g;
			int b;

			r = 0;
			g = 0;
			b = 0;
			menuBorderColor = ( Integer.parseInt( LineReader.readLine( input ) ) << 16 ) + ( Integer.parseInt( LineReader.readLine( input ) ) << 8 ) + Integer.parseInt( LineReader.readLine( input ) );
			// Flags are true only for the exact text "true".
			menuShowFrame = LineReader.readLine( input ).equals( "true" );
			menuBackColor = ( Integer.parseInt( LineReader.readLine( input ) ) << 16 ) + ( Integer.parseInt( LineReader.readLine( input ) ) << 8 ) + Integer.parseInt( LineReader.readLine( input ) );
			menuTextColor = ( Integer.parseInt( LineReader.readLine( input ) ) << 16 ) + ( Integer.parseInt( LineReader.readLine( input ) ) << 8 ) + Integer.parseInt( LineReader.readLine( input ) );
			menuHighlightColor = ( Integer.parseInt( LineReader.readLine( input ) ) << 16 ) + ( Integer.parseInt( LineReader.readLine( input ) ) << 8 ) + Integer.parseInt( LineReader.readLine( input ) );
			menuItemHeight = Integer.parseInt( LineReader.readLine( input ) );
			menuSpacing = Integer.parseInt( LineReader.readLine( input ) );
			barHighlight = LineReader.readLine( input ).equals( "true" );
			barBorderColor = ( Integer.parseInt( LineReader.readLine( input ) ) << 16 ) + ( Integer.parseInt( LineReader.readLine( input ) ) << 8 ) + Integer.parseInt( LineReader.readLine( input ) );
			barFillColor = ( Integer.parseInt( LineReader.readLine( input ) ) << 16 ) + ( Integer.parseInt( LineReader.readLine( input ) ) << 8 ) + Integer.parseInt( LineReader.readLine( input ) );
			// These two lines are parsed and discarded so the following fields stay aligned; a
			// non-number here still fails the whole load.
			Integer.parseInt( LineReader.readLine( input ) );
			Integer.parseInt( LineReader.readLine( input ) );
			// Writes the pause color straight into GameState.
			GameState.pauseColor = ( Integer.parseInt( LineReader.readLine( input ) ) << 16 ) + ( Integer.parseInt( LineReader.readLine( input ) ) << 8 ) + Integer.parseInt( LineReader.readLine( input ) );
			backgroundYPlace = Integer.parseInt( LineReader.readLine( input ) );
			backgroundXPlace = Integer.parseInt( LineReader.readLine( input ) );
			backgroundVAnchor = Integer.parseInt( LineReader.readLine( input ) );
			backgroundHAnchor = Integer.parseInt( LineReader.readLine( input ) );

			input.close();

			configLoaded = true;
		}
		catch( Exception e )
		{
			configLoaded = false;
		}
	}

	/**
	 * Reads 13 lines: the count, then four colors of three lines each.
	 */
	public static void loadPupConfig()
	{
		InputStream input;
		input = lineMidlet.instance.getClass().getResourceAsStream( "/res/menu/pup.pupcfg" );

		try
		{
			pupCount = Integer.parseInt( LineReader.readLine( input ) );

			int r;
			int g;
			int b;

			r = 0;
			g = 0;
			b = 0;
			pupColor1 = ( Integer.parseInt( LineReader.readLine( input ) ) << 16 ) + ( Integer.parseInt( LineReader.readLine( input ) ) << 8 ) + Integer.parseInt( LineReader.readLine( input ) );
			pupColor2 = ( Integer.parseInt( LineReader.readLine( input ) ) << 16 ) + ( Integer.parseInt( LineReader.readLine( input ) ) << 8 ) + Integer.parseInt( LineReader.readLine( input ) );
			pupColor3 = ( Integer.parseInt( LineReader.readLine( input ) ) << 16 ) + ( Integer.parseInt( LineReader.readLine( input ) ) << 8 ) + Integer.parseInt( LineReader.readLine( input ) );
			pupColor4 = ( Integer.parseInt( LineReader.readLine( input ) ) << 16 ) + ( Integer.parseInt( LineReader.readLine( input ) ) << 8 ) + Integer.parseInt( LineReader.readLine( input ) );

			input.close();
		}
		catch( Exception e )
		{
		}
	}

	/**
	 * Reads 15 lines: width, height, four colors, then the image flag.
	 */
	public static void loadBarConfig()
	{
		InputStream input;
		input = lineMidlet.instance.getClass().getResourceAsStream( "/res/menu/lbar.barcfg" );

		try
		{
			barWidth = Integer.parseInt( LineReader.readLine( input ) );
			barHeight = Integer.parseInt( LineReader.readLine( input ) );

			int r;
			int g;
			int b;

			r = 0;
			g = 0;
			b = 0;
			barColor1 = ( Integer.parseInt( LineReader.readLine( input ) ) << 16 ) + ( Integer.parseInt( LineReader.readLine( input ) ) << 8 ) + Integer.parseInt( LineReader.readLine( input ) );
			barColor2 = ( Integer.parseInt( LineReader.readLine( input ) ) << 16 ) + ( Integer.parseInt( LineReader.readLine( input ) ) << 8 ) + Integer.parseInt( LineReader.readLine( input ) );
			barColor3 = ( Integer.parseInt( LineReader.readLine( input ) ) << 16 ) + ( Integer.parseInt( LineReader.readLine( input ) ) << 8 ) + Integer.parseInt( LineReader.readLine( input ) );
			barColor4 = ( Integer.parseInt( LineReader.readLine( input ) ) << 16 ) + ( Integer.parseInt( LineReader.readLine( input ) ) << 8 ) + Integer.parseInt( LineReader.readLine( input ) );
			useBarImage = LineReader.readLine( input ).equals( "true" );

			input.close();
		}
		catch( Exception e )
		{
		}
	}

	/**
	 * Labels are grouped in rows of four, and this takes the third entry of row id - 1; id 1 gives
	 * index 2 and id 3 gives index 10.
	 */
	public static String getText( int id, int i )
	{
		int rowLen;

		rowLen = 4;

		return StringTable.labels[0 + ( ( id - 1 ) * rowLen ) + 2];
	}
}
