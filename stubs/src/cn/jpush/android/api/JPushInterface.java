// Stand-in for JPush's push client (cn.jpush.android.api.JPushInterface): init makes this device's
// registration id once, locally, and keeps it in the app's preferences. No push service: openNotification
// stands for the user tapping a notification it showed.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {

    /** Sent to the app's receivers when the user opens a notification; EXTRA_EXTRA holds its extras (JSON). */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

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

    /** The user taps a notification whose extras are the given JSON: the app's receivers are told. */
    public static void openNotification(Context context, String extras) {
        context.sendBroadcast(new Intent(ACTION_NOTIFICATION_OPENED).setPackage(context.getPackageName()).putExtra(EXTRA_EXTRA, extras));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }
}
