/*
 * Stand-in for the LeCloud SDK's logger (com.lecloud.xutils.util.LogUtils): writes to Android's log.
 */
package com.lecloud.xutils.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
