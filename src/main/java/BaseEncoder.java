import java.util.Vector;

/**
 * Encodes a decimal number string into a compact string over a 59-symbol alphabet.
 * 
 * <p>A leading "1" is prepended to the input, then the value is repeatedly divided
 * by the alphabet size; each step yields one symbol, least significant first.</p>
 */
public final class BaseEncoder {
    private static final BigNumber base=new BigNumber(String.valueOf("abcdefghijklmnprstuwvqxyzABCDEFGHIJKLMNPRSTUWVQXYZ123456789".length()));

    public final String encode(String imei) {
        // The leading "1" keeps leading zeros of the input from vanishing when it is parsed as a
        // number.
        imei="1"+imei;
        BigNumber imeiBig=new BigNumber(imei);
        String v=convert(imeiBig);
        return v;
    }

    private String convert(BigNumber clientIMEI) {
        int i;
        BigNumber x=clientIMEI;
        Vector v=new Vector();
        // Each pass emits one symbol, least significant first. An input that parses to zero yields
        // an empty string.
        while(x.compareTo(new BigNumber("0"))>0) {
            BigNumber m=x.remainder(base);
            x=x.divide(base);
            System.out.println(x.toString());
            v.addElement(m);
        }
        Vector v2=v;
        String newIMEI="";
        for(i=0;i<v2.size();i++) {
            BigNumber value=(BigNumber)v2.elementAt(i);
            // The remainder is always in 0..58, so it indexes the 59-character alphabet without
            // going out of range.
            newIMEI=newIMEI+"abcdefghijklmnprstuwvqxyzABCDEFGHIJKLMNPRSTUWVQXYZ123456789".charAt(value.toInt());
        }
        return newIMEI.toString();
    }
}
