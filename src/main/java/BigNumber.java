/**
 * Holds an arbitrary-size signed decimal integer as a digit string stored lowest digit first, plus
 * a sign of +1 or -1, and does schoolbook arithmetic on that form. The constructor parses text and
 * reverses it. add, subtractMagnitude and remainder build their low-first working strings, then
 * reverse them back through the constructor. Opposite-sign addition and subtraction both reduce to
 * subtractMagnitude on the larger magnitude. divide repeatedly subtracts shifted copies of the
 * divisor. remainder rebuilds quotient times divisor by digit multiplication and subtracts it.
 */
public final class BigNumber
{
    /**
     * Lowest digit first, so 120 is stored as "021"; the sign lives apart in sign as +1 or -1.
     */
    private String digits = "";
    private int sign;
    
    /**
     * the digit at the given position, the lowest first
     */
    private int digitAt(int pos) {
        // Positions past the stored length read as 0, so add and subtractMagnitude can walk both
        // operands to the longer length without padding.
        if (digits.length() < pos + 1) return 0;
        return digits.charAt(pos) - '0';
    }
    
    public final int compareTo(BigNumber other) {
        // Two values whose most significant stored digit is 0, as in "0", compare equal before
        // signs are checked, so a zero with sign -1 equals one with sign +1.
        if (digits.endsWith("0") && other.digits.endsWith("0")) return 0;
        
        // With equal signs every later result is multiplied by sign, so among negatives the longer
        // magnitude is smaller: -123 against -45 gives -1.
        if (sign > other.sign) return +1;
        if (sign < other.sign) return -1;
        
        if (digits.length() > other.digits.length()) return +1 * sign;
        if (digits.length() < other.digits.length()) return -1 * sign;
        
        // The end of the string holds the most significant digit, so the scan starts there.
        for (int i = digits.length() - 1; i >= 0; i--) {
            if (digits.charAt(i) > other.digits.charAt(i)) return +1 * sign;
            if (digits.charAt(i) < other.digits.charAt(i)) return -1 * sign;
        }
        return 0;
    }
    
    /**
     * compares the magnitudes, ignoring the signs
     */
    private int compareMagnitude(BigNumber other) {
        if (digits.length() > other.digits.length()) return +1;
        if (digits.length() < other.digits.length()) return -1;
        
        for (int i = digits.length() - 1; i >= 0; i--) {
            if (digits.charAt(i) > other.digits.charAt(i)) return +1;
            if (digits.charAt(i) < other.digits.charAt(i)) return -1;
        }
        return 0;
    }
    
    /**
     * source must be non-empty, since charAt(0) throws StringIndexOutOfBoundsException on an empty
     * string; only a leading '-' gives sign -1.
     */
    public BigNumber(String source) {
        int i = 0;
        if (source.charAt(0) == '-') {
            sign = -1;
            i = 1;
        }
        else {
            sign = +1;
        }
        for (; i < source.length(); i++) {
            // Prepending each character reverses the text, so "123" becomes digits "321".
            digits = source.charAt(i) + digits;
        }
    }
    
    private BigNumber add(BigNumber other) {
        BigNumber result;
        // Example 58 + 67: digits "85" and "76" give 5 carry, 2 carry, then the final "1", so
        // "521", which is 125.
        if (sign * other.sign > 0) {
            String resultDigits = "";
            
            int length = other.digits.length() > digits.length() ? other.digits
                    .length()
                    : digits.length();
            boolean carry = false;
            for (int i = 0; i < length; i++) {
                int sum = digitAt(i) + other.digitAt(i);
                if (carry) sum++;
                if (sum >= 10) {
                    carry = true;
                    resultDigits = resultDigits + (sum - 10);
                }
                else {
                    carry = false;
                    resultDigits = resultDigits + ("" + sum);
                }
            }
            if (carry) {
                resultDigits = resultDigits + ("1");
            }
            // Reversed because the constructor reverses again.
            result = new BigNumber(reverse(resultDigits));
            result.sign = sign;
        }
        else {
            // 5 + (-8) subtracts 5 from 8 and takes the larger's sign, giving -3.
            int comparison = compareMagnitude(other);
            if (comparison > 0) {
                result = subtractMagnitude(other);
                result.sign = sign;
            }
            else if (comparison < 0) {
                result = other.subtractMagnitude(this);
                result.sign = other.sign;
            }
            else {
                // Equal magnitudes cancel to 0 with sign +1.
                result = new BigNumber("0");
            }
        }
        
        return result;
    }
    
    private BigNumber subtract(BigNumber other) {
        BigNumber toSubtract = copy(other);
        // A zero subtrahend returns a copy of this; otherwise a negated copy is added, leaving
        // other untouched.
        if (toSubtract.digits.endsWith("0")) return copy(this);
        toSubtract.sign *= -1;
        BigNumber result = add(toSubtract);
        return result;
    }
    
    private static String reverse(String input) {
        String result = "";
        for (int i = input.length() - 1; i >= 0; i--) {
            result += input.charAt(i);
        }
        return result;
    }
    
    private static String trimTrailingZeros(String input) {
        // Drops high-order zeros at the string's end but never index 0: "0300" becomes "03" (30),
        // "000" becomes "0".
        int lastDigitIndex = 1;
        for (int i = input.length() - 1; i > 0; i--) {
            if (input.charAt(i) != '0') {
                lastDigitIndex = i + 1;
                break;
            }
        }
        return input.substring(0, lastDigitIndex);
    }
    
    /**
     * Needs |this| >= |other|, as add checks first; the result has sign +1. Example 103 - 5: 8
     * borrow, 9 borrow, 0, so "890", trimmed to "89", which is 98.
     */
    private BigNumber subtractMagnitude(BigNumber other) {
        String resultDigits = "";
        
        int length = other.digits.length() > digits.length() ? other.digits
                .length()
                : digits.length();
        boolean borrow = false;
        for (int i = 0; i < length; i++) {
            int difference = digitAt(i) - other.digitAt(i);
            if (borrow) {
                difference--;
            }
            if (difference < 0) {
                difference += 10;
                borrow = true;
            }
            else {
                borrow = false;
            }
            resultDigits = resultDigits + "" + difference;
        }
        // Without this, 103 - 98 would keep "500", a three-digit 5 that breaks length comparisons.
        resultDigits = trimTrailingZeros(resultDigits);
        BigNumber result = new BigNumber(reverse(resultDigits));
        return result;
    }
    
    /**
     * Returns value times 10 to the power times with sign +1; shiftLeft(3, 2) prepends "00" to
     * give digits "003", which is 300.
     */
    private static BigNumber shiftLeft(int value, int times) {
        BigNumber result = new BigNumber("" + value);
        result.sign = +1;
        String zeros = "";
        for (int j = 0; j < times; j++) {
            zeros = zeros + "0";
        }
        result.digits = zeros + result.digits;
        return result;
    }
    
    /**
     * Shares the digit string; Java strings are immutable, so reassigning digits on one object
     * leaves the other unchanged.
     */
    private static BigNumber copy(BigNumber a) {
        BigNumber result = new BigNumber("0");
        result.sign = a.sign;
        result.digits = a.digits;
        return result;
    }
    
    /*
     * returns this less divideMagnitude(other) * other, the product taken as positive
     */
    public final BigNumber remainder(BigNumber other)
    {
        if (compareMagnitude(other) < 0) return copy(this);
        BigNumber i = divideMagnitude(other);
        
        // One partial product per quotient digit, carrying p zeros for its place.
        int size = i.digits.length();
        BigNumber[] values = new BigNumber[size];
        
        /* each digit of i times other, shifted left by p places */
        for (int p = 0; p < size; p++) {
            int n = p;
            int each = i.digitAt(p);
            BigNumber sum = other;
            
            String res = "";
            for (int j = 0; j < n; j++) {
                res += "0";
            }
            int carry = 0;
            // Example: quotient digit 3 at p = 1 and other 47 give "0", then "01" carry 2, then
            // "014" carry 1, then "0141", which is 1410.
            for (int index = 0; index < sum.digits.length(); index++) {
                int value = each * sum.digitAt(index) + carry;
                if (value < 10) {
                    res = res + value;
                    carry = 0;
                }
                else {
                    res += value % 10;
                    carry = value / 10;
                }
            }
            if (carry != 0) {
                res = res + carry;
            }
            res = reverse(res);
            BigNumber xi = new BigNumber(res);
            // Partial products take other's sign; the total is forced to +1 below.
            xi.sign = sum.sign;
            
            values[n] = xi;
        }
        BigNumber res = new BigNumber("0");
        for (int i2 = 0; i2 < size; i2++) {
            res = res.add(values[i2]);
        }
        res.sign = +1;
        // Example 250 and 7: quotient 35, product 245, remainder 5.
        BigNumber i2 = subtract(res);
        
        return i2;
    }
    
    /**
     * Returns 0 or 1 at once for smaller or equal magnitudes. Otherwise each pass aligns y with
     * the top digits of x, steps down a place if too big, and adds count times 10 to the power
     * offset to i.
     */
    private BigNumber divideMagnitude(BigNumber y) {
        BigNumber i;
        if (compareMagnitude(y) < 0) {
            i = new BigNumber("0");
            return i;
        }
        
        if (compareMagnitude(y) == 0) {
            i = new BigNumber("1");
            return i;
        }
        
        BigNumber ys = copy(y);
        ys.sign = +1;
        // x is a positive working copy that shrinks to the remainder; this is not changed.
        BigNumber x = copy(this);
        x.sign = +1;
        
        i = new BigNumber("0");
        
        boolean done = false;
        do {
            BigNumber subtrahend = copy(y);
            
            BigNumber minuend = x;
            BigNumber difference = null;
            
            int offset = minuend.digits.length() - subtrahend.digits.length();
            if (offset == 0) {
                difference = new BigNumber(reverse(subtrahend.digits));
                difference.sign = subtrahend.sign;
            }
            else if (subtrahend.digits.length() == 1
                    && subtrahend.digits.charAt(0) == '0') {
                difference = new BigNumber("0");
            }
            else {
                // Prepending zeros to the low-first digits shifts y up offset places.
                String zeros = "";
                for (int i1 = 0; i1 < offset; i1++) {
                    zeros = zeros + ("0");
                }
                
                difference = new BigNumber("0");
                difference.digits = zeros + subtrahend.digits;
                difference.sign = subtrahend.sign;
            }
            subtrahend.digits = difference.digits;
            subtrahend.sign = difference.sign;
            
            // Too big at offset 0 means nothing more fits and the loop ends.
            if (subtrahend.compareTo(x) > 0) {
                if (offset > 0) {
                    offset--;
                }
                else {
                    break;
                }
            }
            else if (subtrahend.compareTo(x) == 0) {
                BigNumber count = shiftLeft(1, offset);
                i = i.add(count);
                done = true;
                break;
            }
            else {
                // Fits: add 10 to the power offset, subtract, and run another pass.
                BigNumber count = shiftLeft(1, offset);
                i = i.add(count);
                x = x.subtract(subtrahend);
                continue;
            }
            // Dropping the lowest stored digit, a padding zero, gives y times 10 to the lowered
            // offset, shorter than x.
            BigNumber lastToSubtract = subtrahend;
            int numDigits = lastToSubtract.digits.length();
            
            BigNumber lastSubtrahend;
            if (numDigits <= 1) {
                lastSubtrahend = new BigNumber("0");
            }
            else {
                String newDigits = lastToSubtract.digits.substring(1,
                        numDigits);
                lastSubtrahend = new BigNumber(reverse(newDigits));
            }
            int count = 0;
            boolean loop;
            // Example 250 / 7: 700 is too big, so 70 is taken three times, leaving 40 and adding
            // 30; the next pass takes 7 five times, giving 35 and x = 5.
            do {
                loop = false;
                count++;
                BigNumber candidate = x.subtract(lastSubtrahend);
                x = candidate;
                int comparison = x.compareTo(lastSubtrahend);
                
                if (comparison > 0) {
                    loop = true;
                }
                else if (comparison == 0) {
                    loop = false;
                    count++;
                    
                    done = true;
                }
                else {
                    loop = false;
                    if (offset == 0) {
                        done = true;
                    }
                }
            }
            while (loop);
            BigNumber shifted = shiftLeft(count, offset);
            i = i.add(shifted);
        }
        while (!done);
        
        return i;
    }
    
    /**
     * -7 / 2 gives magnitude 3 with sign -1, so -3.
     */
    public final BigNumber divide(BigNumber y) {
        BigNumber i;
        i = divideMagnitude(y);
        i.sign = sign * y.sign;
        return i;
    }
    /**
     * result and place are ints, so values beyond int range wrap.
     */
    public final int toInt() {
        int result = 0;
        int place = 1;
        for (int i = 0; i < digits.length(); i++) {
            result += digitAt(i) * place;
            place *= 10;
        }
        result *= sign;
        return result;
    }
    public final String toString() {
        String result = "";
        if (sign < 0) result += "-";
        
        result += reverse(digits);
        return result;
    }
}
