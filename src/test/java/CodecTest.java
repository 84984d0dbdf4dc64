/*
 * Checks Codec.encode against fixed pairs. Empty input gives empty output. One leftover byte ends
 * the output with two '=' characters, and two leftover bytes end it with one.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CodecTest {
    @Test
    public void encodesKnownBase64Pairs() {
        assertEquals("", Codec.encode(""));
        assertEquals("Zg==", Codec.encode("f"));
        assertEquals("Zm8=", Codec.encode("fo"));
        assertEquals("Zm9v", Codec.encode("foo"));
        assertEquals("Zm9vYmFy", Codec.encode("foobar"));
        assertEquals("MzU2fDEwMjR8ZW4tR0J8dA==", Codec.encode("356|1024|en-GB|t"));
        assertEquals("Pz8/Pj4+", Codec.encode("???>>>"));
    }
}
