/*
 * Holds a log tag and one static HttpURLConnection field shared class-wide.
 */
package com.quaravex.android.util.http;

import java.net.HttpURLConnection;

public class CustomHttpURLConnection {
    private static String TAG = "CustomHttpUrlConnection";

    private static HttpURLConnection conn;
}
