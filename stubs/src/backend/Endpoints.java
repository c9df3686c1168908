package backend;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import backend.BackendServer.Fail;

/** The endpoints of the backend stand-in, by area. */
class Endpoints {

    static void register(BackendServer s) {
        // One list of videos for several screens: My videos sends a token, a product's videos a
        // productid, the other lists their filters.
        s.route("GET", "videos", r -> {
            if (!r.get("token", "").isEmpty()) {
                return UploadEndpoints.ownVideos(s, r);
            }
            if (!r.get("productid", "").isEmpty()) {
                return BackendServer.page(MerchantEndpoints.productVideos(s, r), r);
            }
            return CatalogEndpoints.videos(s, r);
        });
        AccountEndpoints.register(s);
        CatalogEndpoints.register(s);
        PlayerEndpoints.register(s);
        MerchantEndpoints.register(s);
        MeEndpoints.register(s);
        ProfileEndpoints.register(s);
        UploadEndpoints.register(s);
    }

    /** What the app keeps as its user: the record without the password, with a new token. */
    static JSONObject session(BackendServer s, JSONObject user) {
        JSONObject info = (JSONObject) user.clone();
        info.remove("password");
        info.put("accesstoken", s.issueToken(user));
        return info;
    }

    /** The records of a list that pass the test. */
    static List<JSONObject> where(List<?> list, Predicate<JSONObject> keep) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : list) {
            if (keep.test((JSONObject) o)) {
                out.add((JSONObject) o);
            }
        }
        return out;
    }

    static JSONObject video(BackendServer s, String id) {
        JSONObject video = s.find("videos", "id", id);
        if (video == null) {
            throw new Fail("视频不存在");
        }
        return video;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
