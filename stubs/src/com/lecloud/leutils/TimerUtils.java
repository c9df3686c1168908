/*
 * Stand-in for the LeCloud SDK's time formatter (com.lecloud.leutils.TimerUtils). The app already has
 * the same formatting in TimeUtils.s2hms, so this hands over to it.
 */
package com.lecloud.leutils;

import net.valritor.video.utils.TimeUtils;

public class TimerUtils {

    /**
     * Seconds as "mm:ss", or "hh:mm:ss" from one hour on; 0 gives "00:00".
     */
    public static String stringForTime(int seconds) {
        return TimeUtils.s2hms(seconds);
    }
}
