package backend;

import com.alibaba.fastjson.JSONObject;

import backend.BackendServer.Fail;

/** The endpoints of the backend stand-in, by area. */
class Endpoints {

    static void register(BackendServer s) {
        account(s);
        AccountEndpoints.register(s);
        CatalogEndpoints.register(s);
        PlayerEndpoints.register(s);
        MerchantEndpoints.register(s);
        MeEndpoints.register(s);
        ProfileEndpoints.register(s);
        UploadEndpoints.register(s);
    }

    /** Log in with phone and MD5 password: the user record with a fresh token (accesstoken). */
    static void account(BackendServer s) {
        s.route("POST", "logins", r -> {
            JSONObject user = s.find("users", "mobile", r.get("username"));
            if (user == null) {
                throw new Fail("用户不存在");
            }
            if (!user.getString("password").equals(r.get("password"))) {
                throw new Fail("密码错误");
            }
            return session(s, user);
        });
    }

    /** What the app keeps as its user: the record without the password, with a new token. */
    static JSONObject session(BackendServer s, JSONObject user) {
        JSONObject info = (JSONObject) user.clone();
        info.remove("password");
        info.put("accesstoken", s.issueToken(user));
        return info;
    }
}
