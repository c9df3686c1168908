/*
 * Converts dp to whole pixels, rounding to nearest: 10 dp at density 1.5 gives 15.
 */
package com.quaravex.android.util.device;

import android.content.Context;

/**
 * dp to px.
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
