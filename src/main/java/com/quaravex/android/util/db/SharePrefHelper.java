/*
 * Stores string, int and boolean settings in the private preferences file "share_data" through one
 * shared instance; each setter saves with apply(), and each getter returns defValue when the key
 * is absent.
 */
package com.quaravex.android.util.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings of the app, in one SharedPreferences file.
 */
public class SharePrefHelper {

    private static final String PREF_NAME = "share_data";

    protected static SharePrefHelper sharePrefHelper;

    private final Context context;
    private final SharedPreferences preferences;

    protected SharePrefHelper(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application.
     */
    public static SharePrefHelper getInstance(Context context) {
        // The instance is rebuilt when the caller's application context is a different object, so
        // callers from one application share it.
        if (sharePrefHelper == null || sharePrefHelper.context != context.getApplicationContext()) {
            sharePrefHelper = new SharePrefHelper(context);
        }
        return sharePrefHelper;
    }

    public String getPref(String key, String defValue) {
        // A key stored under another type makes SharedPreferences throw ClassCastException rather
        // than return defValue.
        return preferences.getString(key, defValue);
    }

    public int getPref(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public boolean getPref(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void setPref(String key, String value) {
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // read right after sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void setPref(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void setPref(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void removePref(String key) {
        preferences.edit().remove(key).apply();
    }
}
