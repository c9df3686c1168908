/*
 * Maps resource names to ids through Resources.getIdentifier, holding the application context;
 * getInstance builds a new object on each call.
 */
package com.quaravex.android.util.ui;

import android.content.Context;

/**
 * Looks resource ids up by name in this app's package.
 */
public class ResUtil {

    private final Context context;

    private ResUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ResUtil getInstance(Context context) {
        return new ResUtil(context);
    }

    public int styleId(String name) {
        return getId(name, "style");
    }

    public int layoutId(String name) {
        return getId(name, "layout");
    }

    public int viewId(String name) {
        return getId(name, "id");
    }

    private int getId(String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists in the package,
        // e.g. viewId("missing").
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
