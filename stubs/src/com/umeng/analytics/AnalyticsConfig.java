// Stand-in for Umeng analytics' configuration (com.umeng.analytics.AnalyticsConfig): keeps the app
// key and channel it is given. No statistics are sent.
package com.umeng.analytics;

import android.content.Context;

public class AnalyticsConfig {

    private static String appkey;
    private static String channel;

    public static void setAppkey(Context context, String key) {
        appkey = key;
    }

    public static void setChannel(String ch) {
        channel = ch;
    }
}
