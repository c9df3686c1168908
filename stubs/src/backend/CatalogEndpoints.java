package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Fail;

/** Links, the home tab, categories, rankings, specials, the hot tab and search (issues 8, 11). */
class CatalogEndpoints {

    static void register(BackendServer s) {
        // The home tab: ads, first-level categories and a page of specials (SpecialListActivity pages it).
        s.route("GET", "sites", r -> {
            JSONObject info = new JSONObject();
            info.put("ad", s.table("ads"));
            info.put("category", children(s, "0"));
            info.put("special", BackendServer.page(s.table("specials"), r));
            return info;
        });
        // One special: its content, and a page of its videos whose title holds the keyword.
        s.route("GET", "sites/{id}", r -> {
            JSONObject special = s.find("specials", "id", r.get("id"));
            if (special == null) {
                throw new Fail("专辑不存在");
            }
            List<JSONObject> list = new ArrayList<>();
            for (Object id : special.getJSONArray("videos")) {
                JSONObject v = s.find("videos", "id", id);
                if (v != null && v.getString("title").contains(r.get("keyword", ""))) {
                    list.add(v);
                }
            }
            JSONObject info = new JSONObject();
            info.put("special", special);
            info.put("videoCount", list.size());
            info.put("video", BackendServer.page(list, r));
            return info;
        });
        s.route("GET", "categroys", r -> {
            JSONObject info = new JSONObject();
            info.put("first", children(s, "0"));
            return info;
        });
        // The categories under a second- or first-level one.
        s.route("GET", "categroy/secondlist", r -> {
            JSONObject info = new JSONObject();
            info.put("second", children(s, r.get("id", "")));
            return info;
        });
        // The recommended videos (the home tab), or with vid the other videos that share a category with it, paged.
        s.route("GET", "video/getrecommend", r -> {
            String vid = r.get("vid", "");
            if (!vid.isEmpty()) {
                JSONArray category = Endpoints.video(s, vid).getJSONArray("category");
                return BackendServer.page(Endpoints.where(s.table("videos"), v -> !v.getString("id").equals(vid)
                        && v.getJSONArray("category").stream().anyMatch(category::contains)), r);
            }
            List<JSONObject> list = new ArrayList<>();
            for (Object o : s.table("videos")) {
                if (((JSONObject) o).getIntValue("recommend") == 1) {
                    list.add((JSONObject) o);
                }
            }
            return list;
        });
        s.route("GET", "search/screen", r -> factors(s, r));
        s.route("GET", "video/videorank", r -> rank(s, r));
        // The logged-in user's searches, newest first; a guest has none kept here.
        s.route("GET", "search/history", r -> {
            List<JSONObject> list = new ArrayList<>();
            String userid = userid(s, r);
            JSONArray logs = s.table("searchlogs");
            for (int i = logs.size() - 1; i >= 0; i--) {
                JSONObject log = logs.getJSONObject(i);
                if (!userid.isEmpty() && log.getString("userid").equals(userid) && !has(list, log.getString("keyword"))) {
                    list.add(log);
                }
            }
            return BackendServer.page(list, r);
        });
        // Keywords searched most often, by everyone.
        s.route("GET", "search/hothistory", r -> {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (Object o : s.table("searchlogs")) {
                counts.merge(((JSONObject) o).getString("keyword"), 1, Integer::sum);
            }
            List<JSONObject> list = new ArrayList<>();
            counts.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(e -> {
                JSONObject k = new JSONObject();
                k.put("keyword", e.getKey());
                list.add(k);
            });
            return BackendServer.page(list, r);
        });
        // id "all": every search of the user; otherwise the one with that id.
        s.route("GET", "search/delhistory", r -> {
            String userid = userid(s, r), id = r.get("id", "");
            s.table("searchlogs").removeIf(o -> !userid.isEmpty() && ((JSONObject) o).getString("userid").equals(userid)
                    && ("all".equals(id) || id.equals(((JSONObject) o).getString("id"))));
            return "";
        });
    }

    /** The categories under a parent ("0": the first level). */
    static List<JSONObject> children(BackendServer s, String parent) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : s.table("categories")) {
            if (parent.equals(((JSONObject) o).getString("parent"))) {
                list.add((JSONObject) o);
            }
        }
        return list;
    }

    /** The user of the request's token; "" for a guest (no token), whose searches are not kept for him. */
    static String userid(BackendServer s, BackendServer.Req r) {
        return r.get("token", "").isEmpty() ? "" : s.user(r).getString("id");
    }

    static boolean has(List<JSONObject> list, String keyword) {
        for (JSONObject o : list) {
            if (o.getString("keyword").equals(keyword)) {
                return true;
            }
        }
        return false;
    }

    static boolean inCategory(JSONObject video, String categoryid) {
        return categoryid.isEmpty() || video.getJSONArray("category").contains(categoryid);
    }

    static boolean matches(JSONObject video, String keyword) {
        return video.getString("title").contains(keyword) || video.getString("introduce").contains(keyword);
    }

    /**
     * Videos of a category and keyword, by publisher type (official: 1 official, 2 business, 4 user) and the
     * chosen filter factors (one parameter per group, ids joined by "-"), sorted by hot: "true" or 3 clicks,
     * 2 time (newest by id), else as kept; hotOrder 1 turns the order round. A keyword search is logged.
     */
    static List<Object> videos(BackendServer s, BackendServer.Req r) {
        String keyword = r.get("keywords", ""), categoryid = r.get("categoryid", ""), hot = r.get("hot", "0");
        int official = r.getInt("official", 0);
        List<JSONObject> list = new ArrayList<>();
        for (Object o : s.table("videos")) {
            JSONObject v = (JSONObject) o;
            int issuer = v.getIntValue("issuer");
            boolean type = official == 0 || official == 1 && issuer == 1 || official == 2 && (issuer == 2 || issuer == 3)
                    || official == 4 && issuer == 4;
            if (inCategory(v, categoryid) && matches(v, keyword) && type && inFactors(s, r, v.getIntValue("id"))) {
                list.add(v);
            }
        }
        Comparator<JSONObject> order = null;
        if ("true".equals(hot) || "3".equals(hot)) {
            order = Comparator.comparingInt(v -> -v.getIntValue("playnum"));
        } else if ("2".equals(hot)) {
            order = Comparator.comparingInt(v -> -v.getIntValue("id"));
        }
        if (order != null) {
            list.sort(r.getInt("hotOrder", 0) == 1 ? order.reversed() : order);
        }
        if (!keyword.isEmpty() && r.getInt("page", 1) == 1) {
            JSONObject log = new JSONObject();
            log.put("id", s.newId());
            log.put("userid", r.get("userid", "0")); // sent without a token
            log.put("keyword", keyword);
            s.table("searchlogs").add(log);
        }
        return BackendServer.page(list, r);
    }

    /** Whether a video holds one of the chosen values of every factor group sent. */
    static boolean inFactors(BackendServer s, BackendServer.Req r, int videoId) {
        for (Object o : s.table("factors")) {
            JSONObject group = (JSONObject) o;
            String chosen = r.get(group.getString("param"), "");
            if (chosen.isEmpty()) {
                continue;
            }
            boolean any = false;
            for (Object c : group.getJSONArray("list")) {
                JSONObject value = (JSONObject) c;
                if (Arrays.asList(chosen.split("-")).contains(value.getString("id"))
                        && value.getJSONArray("videos").contains(videoId)) {
                    any = true;
                }
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    /** The factor groups with the values that some video of the category (cid) and keyword holds. */
    static List<JSONObject> factors(BackendServer s, BackendServer.Req r) {
        String cid = r.get("cid", ""), keyword = r.get("keyword", "");
        List<JSONObject> groups = new ArrayList<>();
        for (Object o : s.table("factors")) {
            JSONObject group = (JSONObject) o;
            List<JSONObject> values = new ArrayList<>();
            for (Object c : group.getJSONArray("list")) {
                JSONObject value = (JSONObject) c;
                for (Object id : value.getJSONArray("videos")) {
                    JSONObject v = s.find("videos", "id", id);
                    if (v != null && inCategory(v, cid) && matches(v, keyword)) {
                        JSONObject idName = new JSONObject();
                        idName.put("id", value.getIntValue("id"));
                        idName.put("name", value.getString("name"));
                        values.add(idName);
                        break;
                    }
                }
            }
            if (!values.isEmpty()) {
                JSONObject data = new JSONObject();
                data.put("list", values);
                data.put("hasMore", values.size() > 3 ? 1 : 0);
                JSONObject out = new JSONObject();
                out.put("name", group.getString("name"));
                out.put("param", group.getString("param"));
                out.put("data", data);
                groups.add(out);
            }
        }
        return groups;
    }

    /** Videos of a category by their clicks in the last day (timeType 1) or week (2), most clicked first. */
    static List<Object> rank(BackendServer s, BackendServer.Req r) {
        int hours = r.getInt("timeType", 1) == 2 ? 7 * 24 : 24;
        Map<Integer, Integer> clicks = new LinkedHashMap<>();
        for (Object o : s.table("clicklogs")) {
            JSONObject log = (JSONObject) o;
            if (log.getIntValue("hoursago") < hours) {
                clicks.merge(log.getIntValue("videoid"), 1, Integer::sum);
            }
        }
        List<JSONObject> list = new ArrayList<>();
        for (Object o : s.table("videos")) {
            JSONObject v = (JSONObject) o;
            if (clicks.containsKey(v.getIntValue("id")) && inCategory(v, r.get("categoryid", ""))) {
                list.add(v);
            }
        }
        list.sort(Comparator.comparingInt(v -> -clicks.get(v.getIntValue("id"))));
        return BackendServer.page(list, r);
    }
}
