/*
 * Reads the logged-in user from preferences. The "userInfo" key holds UserInfo as JSON, which is
 * parsed again on every call, and the id, token and login check all derive from it.
 */
package net.valritor.video.utils;

import android.content.Context;

import com.quaravex.android.util.db.SharePrefHelper;
import com.quaravex.android.util.json.JsonUtil;

import net.valritor.video.bean.UserInfo;
import net.valritor.video.bean.UserVCS;

public class SharePreUtils extends SharePrefHelper {


    protected SharePreUtils(Context context) {
        super(context);
    }

    /**
     * 获取当前登录用户的信息
     */
    public static UserInfo getUserInfo(Context context) {
        // Stores the helper in the inherited static sharePrefHelper field. When the key is absent,
        // the "{}" default is parsed instead.
        sharePrefHelper = getInstance(context);
        String userInfoJson = sharePrefHelper.getPref("userInfo", "{}");
        return JsonUtil.convertJsonToObject(userInfoJson, UserInfo.class);
    }

    public static UserVCS getUserOtherInfo(Context context){
        String userOtherInfo = getInstance(context).getPref("userotherinfo","");
        return JsonUtil.convertJsonToObject(userOtherInfo,UserVCS.class);
    }

    public static String getUserId(Context context) {
        return getUserInfo(context).getId();
    }

    public static boolean isLogin(Context context) {
        // Login is judged only by a non-null user id, not by the token.
        return getUserId(context) != null;
    }

    public static String getToken(Context context) {
        return getUserInfo(context).getAccesstoken();
    }


}
