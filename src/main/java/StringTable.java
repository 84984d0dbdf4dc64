/**
 * Holds 77 shared text slots, each starting null.
 */
public final class StringTable
{
    public static String[] labels = new String[77];
}
