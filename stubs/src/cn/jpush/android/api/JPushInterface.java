// Stand-in for JPush's push client (cn.jpush.android.api.JPushInterface): init makes this device's
// registration id once, locally, and keeps it in the app's preferences. No push service.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {

    private static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString("registrationId", "").length() == 0) {
            prefs.edit().putString("registrationId", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        if (debug) {
            Log.d("JPush", "registration id " + getRegistrationID(context));
        }
    }

    /** The id init made, or "" before init. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registrationId", "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }
}
