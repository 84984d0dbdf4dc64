// ================================================================================
// Codec.java: Base64 (RFC 4648 alphabet) of the coupon text
// ================================================================================
public final class Codec
{
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public static String encode( final String text )
	{
		// getBytes() uses the platform default charset, so non-ASCII text may yield different
		// bytes on different devices.
		byte[] data = text.getBytes();
		StringBuffer out = new StringBuffer();

		// Each pass packs up to three bytes into a 24-bit value and emits four characters, so a
		// four-byte input yields eight characters.
		for( int i = 0; i < data.length; i += 3 )
		{
			int left = data.length - i;
			int bits = ( data[i] & 0xFF ) << 16;

			if( left > 1 )
			{
				bits |= ( data[i + 1] & 0xFF ) << 8;
			}
			if( left > 2 )
			{
				bits |= data[i + 2] & 0xFF;
			}

			out.append( ALPHABET.charAt( ( bits >> 18 ) & 0x3F ) );
			out.append( ALPHABET.charAt( ( bits >> 12 ) & 0x3F ) );
			// A short final group is padded with '=': one leftover byte gives two characters plus
			// "==".
			out.append( left > 1 ? ALPHABET.charAt( ( bits >> 6 ) & 0x3F ) : '=' );
			out.append( left > 2 ? ALPHABET.charAt( bits & 0x3F ) : '=' );
		}
		return out.toString();
	}
}
