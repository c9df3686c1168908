/*
 * Stand-in for the LeCloud skin's device helper (com.letv.skin.utils.DeviceUtil).
 */
package com.letv.skin.utils;

import android.content.Context;

public class DeviceUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
