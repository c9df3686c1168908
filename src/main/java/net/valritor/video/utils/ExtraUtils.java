package net.valritor.video.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import net.valritor.video.ui.login.LoginActivity;

/**
 * Small helpers shared by the screens.
 */
public class ExtraUtils {

    /**
     * 打电话: opens the dialer with the number.
     */
    public static void call(Context context, String tel) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        context.startActivity(intent);
    }

    /**
     * 检查登录: true when a user is logged in; otherwise opens the login screen for result 38144 and
     * returns false. The context must be an Activity.
     */
    public static boolean checkLogin(Context context) {
        if (SharePreUtils.isLogin(context)) {
            return true;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("type", 5);
        ((Activity) context).startActivityForResult(intent, 38144);
        return false;
    }
}
