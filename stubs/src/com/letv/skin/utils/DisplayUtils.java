/*
 * Stand-in for the LeCloud skin's unit helper (com.letv.skin.utils.DisplayUtils): dp and sp to pixels,
 * rounded.
 */
package com.letv.skin.utils;

import android.content.Context;

public class DisplayUtils {

    public static int dip2px(Context context, int dp) {
        return dip2px(context, (float) dp);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, int sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
