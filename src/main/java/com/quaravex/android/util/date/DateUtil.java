/*
 * Returns the current year, month and day and the Unix time in seconds as decimal strings, and
 * parses text into a Date by a pattern; each getter reads the clock on its own, so separate calls
 * around midnight can disagree.
 */
package com.quaravex.android.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers.
 */
public class DateUtil {

    public static Date convertStringToDate(String pattern, String text) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
    }

    /**
     * 当前年, e.g. "2024"
     */
    public static String getYear() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    /**
     * 当前月, 1 to 12
     */
    public static String getMonth() {
        // Calendar months start at 0, so January gives 0 + 1 = "1".
        return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
    }

    /**
     * 当前日, 1 to 31
     */
    public static String getDay() {
        return String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 当前时间戳 (seconds)
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
