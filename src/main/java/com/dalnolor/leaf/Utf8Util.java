package com.dalnolor.leaf;

public abstract class Utf8Util {
    public static final Utf8PolicyHolder policy;

    static {
        Utf8PolicyHolder selected;
        // Policy 1 is chosen only when both array and buffer access are available and AndroidCheck
        // reports nothing. If any one of those fails, policy 0 is used.
        if (UnsafeSupport.hasArrayAccess && UnsafeSupport.hasBufferAccess && !AndroidCheck.isDetected()) {
            selected = new Utf8Policy(1);
        } else {
            selected = new Utf8Policy(0);
        }
        policy = selected;
    }

    // Returns the number of bytes needed to encode the string as UTF-8.
    public static int utf8Length(String string) {
        int length = string.length();
        int index = 0;
        // Skip the leading ASCII run, one byte per char.
        while(index < length && string.charAt(index) < 128) {
            ++index;
        }

        // Every char is counted as one byte up front, so the loop below only adds the extra bytes.
        int total = length;
        while(true) {
            if(index >= length) {
                break;
            }

            char current = string.charAt(index);
            if(current < 0x800) {
                // (127 - c) >>> 31 is 1 when c is above 127 and 0 otherwise. For 'é' (233), 127 -
                // 233 = -106, the sign bit is 1, so the char takes two bytes.
                total += 127 - current >>> 31;
                ++index;
            }
            else {
                int end = string.length();
                while(index < end) {
                    char next = string.charAt(index);
                    if(next < 0x800) {
                        total += 127 - next >>> 31;
                    }
                    else {
                        // Chars from 0x800 up take three bytes. In a surrogate pair, the high half
                        // adds 2 and the low half is skipped, so the pair costs 4 bytes.
                        total += 2;
                        if(Character.MIN_SURROGATE <= next && next <= Character.MAX_SURROGATE) {
                            // A surrogate must be part of a valid pair.
                            if(Character.codePointAt(string, index) < Character.MIN_SUPPLEMENTARY_CODE_POINT) {
                                // codePointAt returns the lone char when no valid pair starts
                                // here, so a stray surrogate is reported with its index and the
                                // string length.
                                throw new UnpairedSurrogateException(index, end);
                            }

                            ++index;
                        }
                    }

                    ++index;
                }

                break;
            }
        }

        // A smaller total means the int sum wrapped around.
        if(total < length) {
            // Adding 2^32 gives the true byte count for the message, assuming the sum wrapped only
            // once.
            throw new IllegalArgumentException("UTF-8 length does not fit in int: " + (((long)total) + 0x100000000L));
        }

        return total;
    }
}
