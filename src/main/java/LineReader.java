import java.io.IOException;
import java.io.InputStream;

public final class LineReader
{
	// end of line (line delimiter) is '\n' or "\r\n"
	public final static String readLine( InputStream input )
	{
		// End of stream returns what was read so far, so an empty string is returned both for a
		// blank line and at end of stream. Each byte becomes one char with no multibyte decoding.
		int read;
		StringBuffer buffer = new StringBuffer();
		
		try
		{
			// stop at end of line or end of stream
			while( ( read = input.read() ) != '\n' && read != -1 )
			{
				// skip carriage returns
				if( read != '\r' )
				{
					buffer.append( (char) read );
				}
			}
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}

		return buffer.toString();
	}
}
