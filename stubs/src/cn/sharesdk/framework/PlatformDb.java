// Stand-in for ShareSDK's per-platform account store (cn.sharesdk.framework.PlatformDb): the
// account a platform authorised, kept in the app's preferences.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {

    private final SharedPreferences prefs;

    PlatformDb(String platformName) {
        prefs = ShareSDK.getContext().getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
    }

    public String getToken() {
        return prefs.getString("token", "");
    }

    public String getTokenSecret() {
        return prefs.getString("tokenSecret", "");
    }

    public String getUserId() {
        return prefs.getString("userId", "");
    }

    public String getUserName() {
        return prefs.getString("userName", "");
    }

    public String getUserIcon() {
        return prefs.getString("userIcon", "");
    }

    void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** Forgets the token; the user id stays, so the same account comes back on the next authorisation. */
    void removeAccount() {
        prefs.edit().remove("token").remove("tokenSecret").apply();
    }
}
