/*
 * Formats times for display in three ways: a relative age in Chinese units, a parse of "yyyy-MM-dd
 * HH:mm:ss" strings, and clock-style durations from milliseconds or seconds. getDate and the
 * string form of ms2Min swallow errors, returning null or "00:00" instead.
 */
package net.valritor.video.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间转换工具类
 */
public class TimeUtils {

    private static final long minute = 60 * 1000;// 1分钟
    private static final long hour = 60 * minute;// 1小时
    private static final long day = 24 * hour;// 1天
    /**
     * A month counts as 31 days and a year as 12 such months, which is 372 days, so 366 days reads
     * 11个月前.
     */
    private static final long month = 31 * day;// 月
    private static final long year = 12 * month;// 年

    /**
     * 返回文字描述的日期
     */
    public static String getTimeFormatText(Date date) {
        if (date == null) {
            return null;
        }
        // Comparisons are strict and division truncates. A diff of exactly 60,000 ms still reads
        // 刚刚, 12,000,000 ms reads 3个小时前, and a date in the future also reads 刚刚.
        long diff = new Date().getTime() - date.getTime();
        long r = 0;
        if (diff > year) {
            r = (diff / year);
            return r + "年前";
        }
        if (diff > month) {
            r = (diff / month);
            return r + "个月前";
        }
        if (diff > day) {
            r = (diff / day);
            return r + "天前";
        }
        if (diff > hour) {
            r = (diff / hour);
            return r + "个小时前";
        }
        if (diff > minute) {
            r = (diff / minute);
            return r + "分钟前";
        }
        return "刚刚";
    }

    /**
     * 字符串转换时间
     */
    public static Date getDate(String string) {
        Date d = null;
        try {
            // A new formatter on each call avoids sharing a SimpleDateFormat, which is not
            // thread-safe. Parsing uses the default time zone, and null or malformed input returns
            // null.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            d = formatter.parse(string);
        } catch (Exception e) {
        }
        return d;
    }

    /**
     * ms 转 s:ss
     */
    public static String ms2Min(String time) {
        // Non-numeric input gives "00:00", whereas the long overload formats 0 as "0:00".
        String timeStr = "00:00";
        try {
            long time2 = Long.parseLong(time);
            timeStr = ms2Min(time2);
        } catch (Exception e) {
        }
        return timeStr;
    }

    /**
     * ms --> s:ss
     */
    public static String ms2Min(long time) {
        String timeStr = "00:00";
        int hour = 0;
        int min = 0;
        int second = 0;
        try {
            // Only seconds are zero-padded: 125,000 ms gives "2:05" and 3,725,000 ms gives
            // "1:2:05".
            hour = (int) (time / 1000 / 60 / 60);
            min = (int) (time / 1000 / 60 % 60);
            second = (int) (time / 1000 % 60);
            String s2 = second + "";
            if (second < 10) {
                s2 = "0" + second;
            }
            if (hour > 0) {
                timeStr = hour + ":" + min + ":" + s2;
            } else {
                timeStr = min + ":" + s2;
            }
        } catch (Exception e) {
        }

        return timeStr;
    }

    public static String s2hms(int time) {
        String timeStr = "00:00";
        int hour = 0;
        int min = 0;
        int second = 0;
        try {
            // Takes seconds and pads minutes and hours to two digits: 65 gives "01:05" and 3725
            // gives "01:02:05".
            hour = time / 60 / 60;
            min = time / 60 % 60;
            second = time % 60;
            String s2 = second + "";
            if (second < 10) {
                s2 = "0" + second;
            }
            timeStr = min + ":" + s2;
            if (min < 10) {
                timeStr = "0" + timeStr;
            }
            if (hour > 0) {
                timeStr = hour + ":" + timeStr;
                if (hour < 10) {
                    timeStr = "0" + timeStr;
                }
            }
        } catch (Exception e) {
        }


        return timeStr;
    }

}
