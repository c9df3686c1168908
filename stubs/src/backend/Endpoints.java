package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import backend.BackendServer.Fail;

/** The endpoints of the backend stand-in, by area. */
class Endpoints {

    static void register(BackendServer s) {
        // One list of videos for several screens: My videos sends a token, a product's videos a productid.
        s.route("GET", "videos", r -> {
            if (!r.get("token", "").isEmpty()) {
                return UploadEndpoints.ownVideos(s, r);
            }
            return BackendServer.page(MerchantEndpoints.productVideos(s, r), r);
        });
        home(s);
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

    /** The home tab: ads, first-level categories, specials and recommended videos. */
    static void home(BackendServer s) {
        s.route("GET", "sites", r -> {
            JSONObject info = new JSONObject();
            info.put("ad", s.table("ads"));
            info.put("category", children(s, "0"));
            info.put("special", BackendServer.page(s.table("specials"), r));
            return info;
        });
        s.route("GET", "categroys", r -> {
            JSONObject info = new JSONObject();
            info.put("first", children(s, "0"));
            return info;
        });
        s.route("GET", "video/getrecommend", r -> {
            JSONArray list = new JSONArray();
            for (Object o : s.table("videos")) {
                if (((JSONObject) o).getIntValue("recommend") == 1) {
                    list.add(o);
                }
            }
            return list;
        });
    }

    /** The categories under a parent ("0": the first level). */
    static JSONArray children(BackendServer s, String parent) {
        JSONArray list = new JSONArray();
        for (Object o : s.table("categories")) {
            if (parent.equals(((JSONObject) o).getString("parent"))) {
                list.add(o);
            }
        }
        return list;
    }
}
