// Stand-in for ShareSDK's platform (cn.sharesdk.framework.Platform): authorising makes a local
// account for this platform (user id made once and kept, a fresh token each time) and answers the
// registered listener with it; sharing answers onComplete with the shared content. No network.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformDb db;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        if (db == null) {
            db = new PlatformDb(name);
        }
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** There is no platform client to hand over to here: authorisation is always local. */
    public void SSOSetting(boolean disableSSO) {
    }

    public boolean isValid() {
        return getDb().getToken().length() > 0;
    }

    public void removeAccount() {
        getDb().removeAccount();
    }

    /** Authorises when needed and answers ACTION_USER_INFOR with the account's user data. */
    public void showUser(String account) {
        authorize();
        PlatformDb db = getDb();
        HashMap<String, Object> res = new HashMap<>();
        res.put("userId", db.getUserId());
        res.put("userName", db.getUserName());
        res.put("userIcon", db.getUserIcon());
        complete(ACTION_USER_INFOR, res);
    }

    /** Answers ACTION_SHARE with the content that was shared. */
    public void share(ShareParams params) {
        complete(ACTION_SHARE, new HashMap<>(params.map));
    }

    private void authorize() {
        PlatformDb db = getDb();
        if (db.getUserId().length() == 0) {
            String id = UUID.randomUUID().toString().replace("-", "");
            db.put("userId", name + "_" + id);
            db.put("userName", name + "_" + id.substring(0, 6));
        }
        db.put("token", UUID.randomUUID().toString().replace("-", ""));
    }

    private void complete(final int action, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onComplete(Platform.this, action, res);
            }
        });
    }

    /** The content of one share. */
    public static class ShareParams {

        final HashMap<String, Object> map;

        public ShareParams() {
            map = new HashMap<>();
        }

        public ShareParams(HashMap<String, Object> map) {
            this.map = new HashMap<>(map);
        }

        public void setTitle(String title) {
            map.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            map.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            map.put("text", text);
        }

        public void setImagePath(String imagePath) {
            map.put("imagePath", imagePath);
        }

        public void setUrl(String url) {
            map.put("url", url);
        }

        public void setShareType(int shareType) {
            map.put("shareType", shareType);
        }
    }
}
