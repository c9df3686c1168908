/*
 * Stand-in for the LeCloud player SDK's local media proxy (com.letv.proxy.LeCloudProxy). The player
 * stand-in plays on a clock and fetches no media, so there is no proxy to start.
 */
package com.letv.proxy;

import android.content.Context;
import android.util.Log;

public class LeCloudProxy {

    public static void init(Context context) {
        Log.i("LeCloudProxy", "stand-in: no media proxy to start");
    }
}
