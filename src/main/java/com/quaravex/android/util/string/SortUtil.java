/*
 * Orders strings by their GB2312 byte sequence, for sorting Chinese text.
 */
package com.quaravex.android.util.string;

import java.io.UnsupportedEncodingException;
import java.util.Comparator;

public class SortUtil<Object> implements Comparator<String> {

    @Override
    public int compare(String str1, String str2) {
        String s1 = null;
        String s2 = null;
        try {
            // Reading the GB2312 bytes as ISO-8859-1 maps each byte to one char from 0 to 255, so
            // compareTo compares the bytes as unsigned values.
            s1 = new String(str1.getBytes("GB2312"), "ISO-8859-1");
            s2 = new String(str2.getBytes("GB2312"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s1.compareTo(s2);
    }
}
