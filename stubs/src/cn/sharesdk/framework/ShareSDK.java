// Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK): keeps the platforms the app
// names, each a plain local Platform that answers its listener itself.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.LinkedHashMap;

public class ShareSDK {

    private static Context context;
    private static final LinkedHashMap<String, Platform> platforms = new LinkedHashMap<>();

    /** Keeps the application context; the platforms keep their accounts in its preferences. */
    public static synchronized void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
        if (platforms.isEmpty()) {
            for (String name : new String[]{"Wechat", "WechatMoments", "WechatFavorite", "QQ", "QZone", "SinaWeibo"}) {
                platforms.put(name, new Platform(name));
            }
        }
    }

    /** The platform of that name, or null when the app has none of that name. */
    public static Platform getPlatform(String name) {
        return platforms.get(name);
    }

    public static Platform getPlatform(Context ctx, String name) {
        initSDK(ctx);
        return getPlatform(name);
    }

    /** All platforms, in the order the share grid shows them. */
    public static Platform[] getPlatformList() {
        return platforms.values().toArray(new Platform[platforms.size()]);
    }

    static Context getContext() {
        return context;
    }
}
