package backend;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Random;

import backend.BackendServer.Fail;

/** Log in, register, reset the password; settings, language, help, about, recommend (issues 7, 17). */
class AccountEndpoints {

    /** The app's R.string.sign_key: sendcodes carries token = MD5(key + mobile + type + time). */
    static final String SIGN_KEY = "vrt-sms-sign";

    private static final Random random = new Random();

    static void register(BackendServer s) {
        // Log in with phone and MD5 password: the user record with a fresh token (accesstoken).
        s.route("POST", "logins", r -> {
            JSONObject user = s.find("users", "mobile", r.get("username"));
            if (user == null) {
                throw new Fail("用户不存在");
            }
            if (!user.getString("password").equals(r.get("password"))) {
                throw new Fail("密码错误");
            }
            user.put("regid", r.get("regid"));
            return Endpoints.session(s, user);
        });
        // Third-party login (type 1 WeChat, 2 QQ, 3 Weibo): the account bound to that platform's user id,
        // made on its first login.
        s.route("POST", "oauths", r -> {
            String key = "oauth" + r.get("type");
            JSONObject user = s.find("users", key, r.get("oauth"));
            if (user == null) {
                user = newUser(s, null);
                user.put(key, r.get("oauth"));
                user.put("nickname", r.get("nickname", ""));
                user.put("icon", r.get("icon", ""));
                user.put("sex", r.get("sex", "0"));
            }
            user.put("regid", r.get("regid"));
            return Endpoints.session(s, user);
        });
        // The SMS code (type 1 register, 2 forgotten password): kept in "smscodes" (and printed), as the
        // stand-in sends no SMS.
        s.route("POST", "sendcodes", r -> {
            String mobile = r.get("mobile", ""), type = r.get("type", "");
            if (!md5(SIGN_KEY + mobile + type + r.get("time", "")).equals(r.get("token"))) {
                throw new Fail("签名错误");
            }
            boolean known = s.find("users", "mobile", mobile) != null;
            if ("1".equals(type) && known) {
                throw new Fail("该手机号已注册");
            }
            if ("2".equals(type) && !known) {
                throw new Fail("用户不存在");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            s.table("smscodes").removeIf(o -> mobile.equals(((JSONObject) o).getString("mobile")));
            JSONObject sms = new JSONObject();
            sms.put("mobile", mobile);
            sms.put("type", type);
            sms.put("code", code);
            s.table("smscodes").add(sms);
            System.out.println("SMS code for " + mobile + ": " + code);
            return "";
        });
        s.route("POST", "regs", r -> {
            checkCode(s, r, "1");
            if (s.find("users", "mobile", r.get("mobile")) != null) {
                throw new Fail("该手机号已注册");
            }
            JSONObject user = newUser(s, r.get("mobile"));
            user.put("password", r.get("password"));
            user.put("regid", r.get("regid"));
            return "";
        });
        s.route("POST", "forgets", r -> {
            checkCode(s, r, "2");
            JSONObject user = s.find("users", "mobile", r.get("mobile"));
            if (user == null) {
                throw new Fail("用户不存在");
            }
            user.put("password", r.get("password"));
            user.put("regid", r.get("regid"));
            return "";
        });
        s.signedPaths.add("sendcodes");

        // The app's settings: hotline, WeChat account, QR code, agreement, help (AboutUs).
        s.route("GET", "configs", r -> {
            JSONObject info = (JSONObject) s.table("appinfo").getJSONObject(0).clone();
            info.put("codeImgUrl", s.base() + info.getString("codeImgUrl"));
            return info;
        });
        // The about page's QR code: the latest version's download address.
        s.route("GET", "docs/qrcode.png", r -> {
            BitMatrix code = new QRCodeWriter().encode(s.base() + latest(s).getString("versionUrl"), BarcodeFormat.QR_CODE, 240, 240);
            return PlayerEndpoints.png(code.getWidth(), code.getHeight(), (x, y) -> code.get(x, y) ? 0x000000 : 0xFFFFFF);
        });
        // The user's switches: public collections, message reminders ("1"/"0").
        s.route("PUT", "configs/0", r -> {
            s.user(r).put("isPubCollection", r.get("isPubCollection"));
            return "";
        });
        s.route("PUT", "messages/0", r -> {
            s.user(r).put("isremind", r.get("isremind"));
            return "";
        });
        // Version check: isnew 0 when a version newer than versionNum is out, with its number and download address.
        s.route("GET", "versions", r -> {
            JSONObject latest = latest(s);
            JSONObject info = new JSONObject();
            info.put("isnew", compare(latest.getString("versionNum"), r.get("versionNum", "0")) > 0 ? 0 : 1);
            info.put("versionNum", latest.getString("versionNum"));
            info.put("versionUrl", s.base() + latest.getString("versionUrl"));
            return info;
        });
        s.route("POST", "feedbacks", r -> {
            JSONObject feedback = new JSONObject();
            feedback.put("id", s.newId());
            feedback.put("userid", s.user(r).getString("id"));
            feedback.put("content", r.get("content"));
            feedback.put("addtime", System.currentTimeMillis() / 1000);
            s.table("feedbacks").add(feedback);
            return "";
        });
        // Points for inviting a contact by SMS: the user's new total.
        s.route("GET", "integrals/0", r -> {
            JSONObject user = s.user(r);
            user.put("integral", user.getIntValue("integral") + s.table("appinfo").getJSONObject(0).getIntValue("invite_integral"));
            return user.getIntValue("integral");
        });
    }

    /** The code sent to this mobile for this type; used once. */
    private static void checkCode(BackendServer s, BackendServer.Req r, String type) {
        JSONObject sms = s.find("smscodes", "mobile", r.get("mobile"));
        if (sms == null || !type.equals(sms.getString("type")) || !sms.getString("code").equals(r.get("code"))) {
            throw new Fail("验证码错误");
        }
        s.table("smscodes").remove(sms);
    }

    /** The newest of the app's versions. */
    static JSONObject latest(BackendServer s) {
        JSONObject latest = null;
        for (Object o : s.table("appversions")) {
            if (latest == null || compare(((JSONObject) o).getString("versionNum"), latest.getString("versionNum")) > 0) {
                latest = (JSONObject) o;
            }
        }
        return latest;
    }

    /** Compares version names part by part ("1.10" > "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static JSONObject newUser(BackendServer s, String mobile) {
        JSONObject user = new JSONObject(true);
        user.put("id", "" + s.newId());
        user.put("mobile", mobile);
        user.put("password", "");
        user.put("nickname", "");
        user.put("icon", "");
        user.put("sex", "0");
        user.put("signature", "");
        user.put("integral", 0);
        user.put("isSign", 0);
        user.put("isremind", "1");
        user.put("isPubCollection", "1");
        s.table("users").add(user);
        return user;
    }

    static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }
}
