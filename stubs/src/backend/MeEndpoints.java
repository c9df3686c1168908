package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;

import static backend.Endpoints.video;
import static backend.Endpoints.where;

/** The Me tab and the user's lists: sign-in, collections, subscriptions, messages, feedback, bookmarks, comments, screenshots (issue 13). */
class MeEndpoints {

    static void register(BackendServer s) {
        me(s);
        vcs(s);
        messages(s);
        boards(s);
        lists(s);
        screenshots(s);
    }

    /** The Me tab: the user with counts, sign-in, daily tasks, the latest version. */
    static void me(BackendServer s) {
        s.route("GET", "users/{id}", r -> {
            JSONObject user = "0".equals(r.get("id")) ? s.user(r) : s.find("users", "id", r.get("id"));
            if (user == null) {
                throw new Fail("用户不存在");
            }
            JSONObject info = (JSONObject) user.clone();
            info.remove("password");
            String id = user.getString("id");
            info.put("collectionNum", mine(s, "collections", id).size());
            info.put("subscribeNum", mine(s, "subscribes", id).size());
            info.put("messageNum", where(mine(s, "messages", id), m -> m.getIntValue("isread") == 0).size());
            return info;
        });
        // The @ friend picker: the user with this nickname, id and nickname only.
        s.route("GET", "users", r -> {
            JSONObject user = s.find("users", "nickname", r.get("nickname", ""));
            if (user == null) {
                throw new Fail("用户不存在");
            }
            JSONObject info = new JSONObject();
            info.put("id", user.getString("id"));
            info.put("nickname", user.getString("nickname"));
            return info;
        });
        // Signing in once a day finishes the sign-in task (ruleid 1); its points are claimed in My points.
        s.route("POST", "integrals", r -> {
            JSONObject user = s.user(r);
            if (user.getIntValue("isSign") == 1) {
                throw new Fail("今天已经签到");
            }
            user.put("isSign", 1);
            ProfileEndpoints.progress(s, user, 1).put("nowfinish", 1);
            return "";
        });
    }

    /** Collections and subscriptions: one's own (userid of the token, or "0") or another user's. */
    static void vcs(BackendServer s) {
        s.route("GET", "collections", r -> {
            JSONObject owner = owner(s, r);
            JSONObject info = new JSONObject();
            info.put("isPubCollection", owner.getIntValue("isPubCollection"));
            JSONArray list = new JSONArray();
            if (owner.getString("id").equals(s.tokens.get(r.get("token", ""))) || owner.getIntValue("isPubCollection") == 1) {
                for (JSONObject c : newestFirst(mine(s, "collections", owner.getString("id")))) {
                    JSONObject v = video(s, c.getString("videoid"));
                    JSONObject item = new JSONObject();
                    item.put("videoid", c.getString("videoid"));
                    item.put("title", v.getString("title"));
                    item.put("image", v.getString("image"));
                    list.add(item);
                }
            }
            info.put("collection", BackendServer.page(list, r));
            return info;
        });
        s.route("GET", "subscribes", r -> {
            JSONObject owner = owner(s, r);
            JSONArray list = new JSONArray();
            for (JSONObject sub : newestFirst(mine(s, "subscribes", owner.getString("id")))) {
                JSONObject tm = s.find("trademarks", "id", sub.getString("trademark_id"));
                if (tm == null) {
                    throw new Fail("商标不存在");
                }
                JSONObject item = new JSONObject();
                item.put("trademark_id", sub.getString("trademark_id"));
                item.put("name", tm.getString("name"));
                item.put("logo", tm.getString("logo"));
                list.add(item);
            }
            JSONObject info = new JSONObject();
            info.put("subscribe", BackendServer.page(list, r));
            return info;
        });
    }

    /** System messages: paged, read, deleted one by one or all at once (id 0). */
    static void messages(BackendServer s) {
        s.route("GET", "messages", r -> BackendServer.page(newestFirst(mine(s, "messages", s.user(r).getString("id"))), r));
        s.route("GET", "messages/{id}", r -> {
            JSONObject m = own(s, "messages", s.user(r), r.get("id"));
            m.put("isread", 1);
            return m;
        });
        s.route("DELETE", "messages/{id}", r -> {
            if ("0".equals(r.get("id"))) {
                return remove(s, "messages", s.user(r), m -> true);
            }
            return drop(s, "messages", r);
        });
    }

    /** Video feedback: the videos one has written about, and the chat about one video (type 1: the user). */
    static void boards(BackendServer s) {
        s.route("GET", "boards", r -> {
            List<String> seen = new ArrayList<>();
            JSONArray list = new JSONArray();
            for (JSONObject b : newestFirst(mine(s, "boards", s.user(r).getString("id")))) {
                if (!seen.contains(b.getString("videoid"))) {
                    seen.add(b.getString("videoid"));
                    JSONObject v = video(s, b.getString("videoid"));
                    JSONObject item = new JSONObject();
                    item.put("videoid", v.getIntValue("id"));
                    item.put("title", v.getString("title"));
                    item.put("content", v.getString("introduce"));
                    item.put("image", v.getString("image"));
                    item.put("videotime", v.getIntValue("time"));
                    item.put("created_at", b.getString("created_at"));
                    list.add(item);
                }
            }
            return BackendServer.page(list, r);
        });
        s.route("GET", "boards/{videoid}", r -> {
            List<JSONObject> chat = where(mine(s, "boards", s.user(r).getString("id")),
                    b -> b.getString("videoid").equals(r.get("videoid")));
            JSONObject info = new JSONObject();
            info.put("reply", BackendServer.page(newestFirst(chat), r));
            return info;
        });
        s.route("POST", "boards", r -> {
            JSONObject user = s.user(r);
            video(s, r.get("videoid"));
            return add(s, "boards", user, "videoid", r.get("videoid"), "content", content(r), "type", 1);
        });
    }

    /** Bookmarks, comments and watch history: the user's own, newest first, searched by key. */
    static void lists(BackendServer s) {
        s.route("GET", "marks", r -> withVideos(s, r, "marks", "vname", "vtime"));
        s.route("DELETE", "marks/{id}", r -> drop(s, "marks", r));
        s.route("GET", "replays", r -> withVideos(s, r, "replays", "title", "time"));
        s.route("DELETE", "replays/{id}", r -> drop(s, "replays", r));
        // A history record keeps where the user stopped (time, seconds); the row shows the video's length as time.
        s.route("GET", "histories", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject h : newestFirst(mine(s, "histories", s.user(r).getString("id")))) {
                JSONObject item = (JSONObject) video(s, h.getString("videoid")).clone();
                item.put("id", h.getString("id"));
                item.put("videoid", h.getString("videoid"));
                item.put("progressTime", h.getString("time"));
                list.add(item);
            }
            return BackendServer.page(list, r);
        });
        s.route("DELETE", "histories/{id}", r -> {
            if ("0".equals(r.get("id"))) {
                return remove(s, "histories", s.user(r), h -> true);
            }
            return drop(s, "histories", r);
        });
    }

    /** Screenshot feedback: replied (status 1) or not (0), each with its conversation (type 1: the user). */
    static void screenshots(BackendServer s) {
        s.route("GET", "screenshots", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject shot : newestFirst(mine(s, "screenshots", s.user(r).getString("id")))) {
                List<JSONObject> staff = where(talk(s, shot), m -> m.getIntValue("type") != 1);
                if (r.get("status") == null || r.get("status").equals(staff.isEmpty() ? "0" : "1")) {
                    JSONObject item = (JSONObject) shot.clone();
                    item.put("title", video(s, shot.getString("videoid")).getString("title"));
                    item.put("replytime", staff.isEmpty() ? "" : staff.get(staff.size() - 1).getString("created_at"));
                    list.add(item);
                }
            }
            return BackendServer.page(list, r);
        });
        s.route("GET", "screenshots/{id}", r -> {
            JSONObject shot = own(s, "screenshots", s.user(r), r.get("id"));
            JSONObject info = new JSONObject();
            info.put("shots", shot);
            info.put("reply", BackendServer.page(newestFirst(talk(s, shot)), r));
            return info;
        });
        s.route("POST", "screenshotsmessages", r -> {
            JSONObject user = s.user(r);
            own(s, "screenshots", user, r.get("screenshots_id"));
            return add(s, "screenshotsmessages", user, "screenshots_id", r.get("screenshots_id"), "content", content(r), "type", 1);
        });
    }

    // ---- helpers ----

    /** The user's own records, newest first, each with its video's title, length and image; searched by key. */
    static List<Object> withVideos(BackendServer s, Req r, String table, String titleKey, String timeKey) {
        JSONArray list = new JSONArray();
        for (JSONObject rec : newestFirst(mine(s, table, s.user(r).getString("id")))) {
            JSONObject v = video(s, rec.getString("videoid"));
            JSONObject item = (JSONObject) rec.clone();
            item.put(titleKey, v.getString("title"));
            item.put(timeKey, v.getString("time"));
            item.put("image", v.getString("image"));
            if (matches(r, item.getString(titleKey), item.getString("content"))) {
                list.add(item);
            }
        }
        return BackendServer.page(list, r);
    }

    /** The records of a table that belong to a user. */
    static List<JSONObject> mine(BackendServer s, String table, String userid) {
        return where(s.table(table), o -> userid.equals(o.getString("userid")));
    }

    /** Records are appended as they come, so the newest is last. */
    static List<JSONObject> newestFirst(List<JSONObject> list) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0; i--) {
            out.add(list.get(i));
        }
        return out;
    }

    /** One of the user's records by id, else isError 1. */
    static JSONObject own(BackendServer s, String table, JSONObject user, String id) {
        for (JSONObject o : mine(s, table, user.getString("id"))) {
            if (o.getString("id").equals(id)) {
                return o;
            }
        }
        throw new Fail("记录不存在");
    }

    /** Removes the user's record {id}. */
    static Object drop(BackendServer s, String table, Req r) {
        s.table(table).remove(own(s, table, s.user(r), r.get("id")));
        return "";
    }

    /** Removes the user's records that match; none is a failure. */
    static Object remove(BackendServer s, String table, JSONObject user, Predicate<JSONObject> match) {
        List<JSONObject> gone = where(mine(s, table, user.getString("id")), match);
        if (gone.isEmpty()) {
            throw new Fail("记录不存在");
        }
        s.table(table).removeAll(gone);
        return "";
    }

    /** Adds a record of the user, stamped now; returns it. */
    static JSONObject add(BackendServer s, String table, JSONObject user, Object... fields) {
        JSONObject rec = new JSONObject(true);
        rec.put("id", String.valueOf(s.newId()));
        rec.put("userid", user.getString("id"));
        for (int i = 0; i < fields.length; i += 2) {
            rec.put((String) fields[i], fields[i + 1]);
        }
        rec.put("created_at", new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
        s.table(table).add(rec);
        return rec;
    }

    static String content(Req r) {
        String content = r.get("content", "").trim();
        if (content.isEmpty()) {
            throw new Fail("内容不能为空");
        }
        return content;
    }

    /** The user whose list is asked for: userid "0" or absent is the logged-in caller. */
    static JSONObject owner(BackendServer s, Req r) {
        String id = r.get("userid", "0");
        JSONObject owner = "0".equals(id) ? s.user(r) : s.find("users", "id", id);
        if (owner == null) {
            throw new Fail("用户不存在");
        }
        return owner;
    }

    /** The messages about one screenshot, oldest first. */
    static List<JSONObject> talk(BackendServer s, JSONObject shot) {
        return where(s.table("screenshotsmessages"), m -> shot.getString("id").equals(m.getString("screenshots_id")));
    }

    /** A search key (optional) found in any of the texts. */
    static boolean matches(Req r, String... texts) {
        String key = r.get("key", "");
        for (String t : texts) {
            if (t != null && t.contains(key)) {
                return true;
            }
        }
        return false;
    }
}
