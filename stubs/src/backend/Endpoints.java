package backend;

import com.alibaba.fastjson.JSONObject;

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
}
