/*
 * Loads the list of supported languages and the string table for one of them. loadLangList must
 * run first: it fills four parallel Vectors from a text resource, and the getters and loadStrings
 * index into them, so an index at or past langCount throws. loadStrings reads one language's label
 * file into StringTable.labels, and currentLang records which language the caller chose. Name
 * getters also run decodeUnicodeEscapes on the stored text.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class LanguageManager
{
	private static Vector localNames;
	private static Vector flags;
	private static Vector langCodes;
	private static Vector displayNames;

	private static int langCount = 0;
	private static int currentLang = 0;

	public static void setCurrentLang( int lang )
	{
		currentLang = lang;
	}

	public static String getCurrentLangCode()
	{
		// currentLang is not range-checked, so it must be below langCount.
		return langCodes.elementAt( currentLang ).toString();
	}

	public static int getCurrentLang()
	{
		return currentLang;
	}

	public static int getLangCount()
	{
		return langCount;
	}

	public static String getLocalName( int index )
	{
		return decodeUnicodeEscapes( localNames.elementAt( index ).toString(), -1 );
	}

	public static String getDisplayName( int index )
	{
		return decodeUnicodeEscapes( displayNames.elementAt( index ).toString(), -1 );
	}

	/**
	 * The format is a count line followed by four blocks of that many lines: codes, local names,
	 * flags and display names. A count of 2 therefore takes 9 lines. A failure leaves the Vectors
	 * holding whatever was added before it.
	 */
	public static void loadLangList()
	{
		InputStream file = lineMidlet.instance.getClass().getResourceAsStream( "/res/lang/supported_lang.txt" );
		int count;

		try
		{
			langCount = count = Integer.parseInt( LineReader.readLine( file ) );
			langCodes = new Vector();
			localNames = new Vector();
			flags = new Vector();
			displayNames = new Vector();

			for( int i = 0; i < count; ++i )
			{
				String readLine = LineReader.readLine( file );
				String combo = lineMidlet.unescapeUnicode( readLine );
				langCodes.addElement( combo );
			}
			for( int i = 0; i < count; ++i )
			{
				String readLine = LineReader.readLine( file );
				String combo = lineMidlet.unescapeUnicode( readLine );
				localNames.addElement( combo );
			}
			for( int i = 0; i < count; ++i )
			{
				String readLine = LineReader.readLine( file );
				String combo = lineMidlet.unescapeUnicode( readLine );
				flags.addElement( combo );
			}
			for( int i = 0; i < count; ++i )
			{
				String readLine = LineReader.readLine( file );
				String combo = lineMidlet.unescapeUnicode( readLine );
				displayNames.addElement( combo );
			}

			file.close();
		}
		catch( Exception e )
		{
		}
	}

	/**
	 * Replaces only the first "%" followed by token; for text "Score %s pts" with token "s" and
	 * replacement "10", the result is "Score 10 pts". Null text becomes "".
	 */
	public static String replaceToken( String text, final String token, final String replacement )
	{
		int position;

		if( text == null )
		{
			text = "";
		}

		if( ( position = text.indexOf( "%" + token ) ) >= 0 )
		{
			text = text.substring( 0, position ) + replacement + text.substring( position + ( token.length() + 1 ), text.length() );
		}

		return text;
	}

	/**
	 * Reads exactly 77 strings in DataInputStream's modified UTF-8 format into labels 0 to 76. If
	 * the file is short or missing, the entries from the failure point on keep their old text.
	 */
	public static void loadStrings( int languageIndex )
	{
		DataInputStream dataInput;
		InputStream file = null;
		String langFile = null;
		int index = 0;

		try
		{
			// For the code "en" the path is "/res/lang/en_utf.txt".
			langFile = "/res/lang/" + langCodes.elementAt( languageIndex ).toString() + "_utf.txt";
			new StringBuffer().append( "lang " ).append( langFile ).toString();
		}
		catch( Exception e )
		{
		}

		try
		{
			file = lineMidlet.instance.getClass().getResourceAsStream( langFile );
			dataInput = new DataInputStream( file );

			while( index < 77 )
			{
				StringTable.labels[index++] = dataInput.readUTF();
			}

			file.close();
			System.gc();
		}
		catch( Exception e )
		{
		}
	}

	/**
	 * Counts the languages whose code appears in the list property, and returns true when fewer
	 * than two match; with no property, every check fails and the result is true.
	 */
	public static boolean isSingleLangAvailable()
	{
		int found = 0;

		for( int i = 0; i < langCount; ++i )
		{
			if( isInLangList( i ) )
			{
				++found;
			}
		}
		return found < 2;
	}

	public static boolean isInLangList( int index )
	{
		String filter = lineMidlet.readProperty( "C2M-LangList" );
		// The test is a substring match, so a code found anywhere inside the property value
		// counts.
		return filter != null && filter.indexOf( langCodes.elementAt( index ).toString() ) >= 0;
	}

	private static String decodeUnicodeEscapes( String text, int mode )
	{
		if( text != null && text.length() > 0 )
		{
			String encoded = text;
			if( text.indexOf( "\\u" ) >= 0 )
			{
				StringBuffer buffer = new StringBuffer( encoded );
				int pos = 0;

				char[] hex = new char[4];

				do
				{
					// After pos++, pos points at the 'u'. The four digits start at pos + 1, the
					// backslash at pos - 1 is replaced by the decoded character, and the 'u' and
					// digits are deleted.
					if( buffer.charAt( pos++ ) == '\\' && buffer.charAt( pos ) == 'u' )
					{
						buffer.getChars( pos + 1, pos + 5, hex, 0 );
						buffer.setCharAt( pos - 1, (char)Integer.parseInt( new String( hex ), 16 ) );
						buffer.delete( pos, pos + 5 );
					}
				} while( pos < buffer.length() );

				encoded = buffer.toString();
			}

			text = encoded;
			return text;
		}
		return "";
	}
}
