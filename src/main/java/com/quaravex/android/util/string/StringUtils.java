package com.quaravex.android.util.string;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * true for null or "".
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
