/*
 * Holds only a log tag, and the private constructor blocks creating instances.
 */
package com.quaravex.android.util.http;

public class CustomHttpClient {
    private static String TAG = "CustomHttpClient";

    private CustomHttpClient() {

    }
}
