/*
 * Wraps android.util.Log: info and error messages go under the fixed tag "video" unless i is given
 * its own tag.
 */
package com.quaravex.android.util.log;

import android.util.Log;

/**
 * Log output of the app.
 */
public class LogUtil {

    private static final String TAG = "video";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
