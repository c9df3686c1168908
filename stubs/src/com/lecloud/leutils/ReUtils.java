/*
 * Stand-in for the LeCloud SDK's resource lookup (com.lecloud.leutils.ReUtils): finds a layout of the
 * app by its name.
 */
package com.lecloud.leutils;

import android.content.Context;

public class ReUtils {

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
}
