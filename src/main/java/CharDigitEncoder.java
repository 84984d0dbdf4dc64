/**
 * Encodes text as digits, three per char from its code modulo 1000, so 'A' (65) becomes "065"; the
 * int argument is ignored.
 */
public final class CharDigitEncoder
{
    private String text;
    private String encoded;
    
    public CharDigitEncoder(String str, int dummy) {
        text = str;
        encode();
    }
    
    private void encode() {
        String result = "";
        for (int i = 0; i < text.length(); i++) {
        	int token=text.charAt(i);
            String c = "" + token % 1000 / 100 + "" + token % 100 / 10 + ""
                    + token % 10 + "";
            result += c;
        }
        encoded = result;
    }
    
    public final String toString() { return encoded; }
}
