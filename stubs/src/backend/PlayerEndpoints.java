package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;

import static backend.Endpoints.now;
import static backend.Endpoints.video;

/** The video player: comments, likes, collections, labels; comment, reply, bookmark, screenshot, share (issues 9, 10). */
class PlayerEndpoints {

    static void register(BackendServer s) {
        // The detail page: the video with the asking user's flags, one page of comments, who liked it.
        // type 1 (opening or refreshing the page) counts a play and opens a play log.
        s.route("GET", "videos/{id}", r -> {
            JSONObject video = video(s, r.get("id"));
            JSONObject me = me(s, r);
            String uid = me == null ? "" : me.getString("id");
            JSONObject v = (JSONObject) video.clone();
            if ("1".equals(r.get("type"))) {
                video.put("playnum", video.getIntValue("playnum") + 1);
                JSONObject log = new JSONObject();
                log.put("id", s.newId());
                log.put("videoid", video.getString("id"));
                log.put("userid", uid);
                log.put("addtime", now());
                s.table("playlogs").add(log);
                v.put("logid", log.get("id"));
            }
            v.put("playnum", video.get("playnum"));
            v.putIfAbsent("label", new JSONArray()); // a list field: empty, not left out
            if (video.containsKey("pdf_doc")) {
                v.put("pdf", s.base() + "docs/" + video.getString("pdf_doc"));
            }
            JSONArray agreeList = new JSONArray();
            for (Object o : rows(s, "agrees", "videoid", video.getString("id"))) {
                JSONObject u = s.find("users", "id", ((JSONObject) o).getString("userid"));
                JSONObject a = new JSONObject();
                a.put("userid", u.getString("id"));
                a.put("icon", u.getString("icon"));
                agreeList.add(0, a);
            }
            v.put("agreeNum", agreeList.size());
            v.put("isAgree", has(s, "agrees", "videoid", video.getString("id"), uid) ? 1 : 0);
            v.put("isCollection", has(s, "collections", "videoid", video.getString("id"), uid) ? 1 : 0);
            List<Object> comments = new ArrayList<>();
            for (Object o : rows(s, "replays", "videoid", video.getString("id"))) {
                JSONObject c = (JSONObject) ((JSONObject) o).clone();
                JSONObject parent = s.find("replays", "id", c.getString("parentid"));
                c.put("replyUser", parent == null ? "" : parent.getString("username"));
                c.put("agreeNum", rows(s, "replyagrees", "reply_id", c.getString("id")).size());
                c.put("isAgree", has(s, "replyagrees", "reply_id", c.getString("id"), uid) ? 1 : 0);
                comments.add(0, c);
            }
            JSONObject info = new JSONObject();
            info.put("videoInfo", v);
            info.put("replayList", BackendServer.page(comments, r));
            info.put("agreeList", agreeList);
            return info;
        });
        s.route("GET", "docs/share.png", r -> png());
        s.route("GET", "docs/{name}", r -> pdf(s.find("docs", "name", r.get("name")).getString("text")));
        s.route("POST", "video/playlog", r -> {
            JSONObject log = s.find("playlogs", "id", r.get("lid"));
            if (log == null) {
                throw new Fail("no play log");
            }
            log.put("location", r.get("location"));
            log.put("endtime", now());
            return "";
        });
        s.route("GET", "relatedvodeos", r -> {
            JSONObject info = new JSONObject();
            info.put("proList", BackendServer.page(rows(s, "commodities", "videoid", r.get("id")), r));
            return info;
        });
        s.route("GET", "shares", r -> {
            JSONObject video = video(s, r.get("id"));
            JSONObject info = new JSONObject();
            info.put("image", video.getString("image").isEmpty() ? s.base() + "docs/share.png" : video.getString("image"));
            info.put("info", video.getString("introduce"));
            info.put("url", s.base() + "share/play?id=" + video.getString("id"));
            return info;
        });
        // Label statistics: a chip tapped (video/labellog), a label reached, tapped or searched (marks/0, type 1/2/3).
        s.route("POST", "video/labellog", r -> log(s, "labellogs", r, "vid", "name", "time"));
        s.route("GET", "marks/0", r -> log(s, "labelmarks", r, "videoid", "title", "type"));
        s.route("POST", "replyagrees", r -> like(s, r, "replyagrees", "reply_id", r.get("reply_id")));
        s.route("DELETE", "replyagrees/{id}", r -> unlike(s, r, "replyagrees", "reply_id", r.get("id")));
        s.route("POST", "agrees", r -> like(s, r, "agrees", "videoid", video(s, r.get("vid")).getString("id")));
        s.route("DELETE", "agrees/{id}", r -> unlike(s, r, "agrees", "videoid", r.get("id")));
        s.route("POST", "collections", r -> {
            JSONObject video = video(s, r.get("videoid"));
            like(s, r, "collections", "videoid", video.getString("id"));
            video.put("collection", video.getIntValue("collection") + 1);
            return "";
        });
        s.route("DELETE", "collections/{id}", r -> {
            JSONObject video = video(s, r.get("id"));
            unlike(s, r, "collections", "videoid", video.getString("id"));
            video.put("collection", Math.max(0, video.getIntValue("collection") - 1));
            return "";
        });
        // Where the user left the video (seconds), one record per user and video.
        s.route("POST", "histories", r -> {
            JSONObject user = s.user(r);
            JSONObject video = video(s, r.get("videoid"));
            JSONObject h = null;
            for (Object o : rows(s, "histories", "videoid", video.getString("id"))) {
                if (user.getString("id").equals(((JSONObject) o).getString("userid"))) {
                    h = (JSONObject) o;
                }
            }
            if (h == null) {
                h = record(s, "histories", user);
                h.put("videoid", video.getString("id"));
            }
            h.put("time", r.get("time", "0"));
            h.put("addtime", now());
            return "";
        });
        // A comment, or a reply when parentid names one; content comes URL-encoded, as the app sends it.
        s.route("POST", "replays", r -> {
            JSONObject user = s.user(r);
            JSONObject video = video(s, r.get("videoid"));
            String parentid = r.get("parentid", "");
            if (!parentid.isEmpty() && s.find("replays", "id", parentid) == null) {
                throw new Fail("评论不存在");
            }
            JSONObject c = record(s, "replays", user);
            c.put("videoid", video.get("id"));
            c.put("username", user.getString("nickname"));
            c.put("icon", user.getString("icon"));
            c.put("content", content(r));
            c.put("parentid", parentid);
            video.put("comment", video.getIntValue("comment") + 1);
            return "";
        });
        // A bookmark: the time (seconds) and a note.
        s.route("POST", "marks", r -> {
            JSONObject m = bookmark(s, r, "marks", content(r));
            m.put("nowtime", r.get("nowtime", "0"));
            return "";
        });
        // Screenshot feedback: the picture is kept and served back; its address is the link to share.
        s.route("POST", "screenshots", r -> {
            // the app's one file, "Screenshots[file]" (the part name may come encoded)
            byte[] image = r.files.isEmpty() ? null : r.files.values().iterator().next();
            if (image == null || image.length == 0) {
                throw new Fail("请上传截图");
            }
            JSONObject shot = bookmark(s, r, "screenshots", content(r));
            shot.put("videotime", r.getInt("videotime", 0));
            shot.put("time", shot.getString("addtime"));
            shot.put("status", "0");
            String name = "screenshot_" + shot.get("id") + ".png";
            s.uploads.put(name, image);
            shot.put("image", s.base() + "files/" + name);
            JSONObject info = new JSONObject();
            info.put("url", shot.get("image"));
            return info;
        });
    }

    /** The logged-in user when a token came, else null (the detail page is open to everyone). */
    static JSONObject me(BackendServer s, Req r) {
        return r.get("token", "").isEmpty() ? null : s.user(r);
    }

    static List<Object> rows(BackendServer s, String table, String key, String value) {
        List<Object> list = new ArrayList<>();
        for (Object o : s.table(table)) {
            if (value != null && value.equals(((JSONObject) o).getString(key))) {
                list.add(o);
            }
        }
        return list;
    }

    static boolean has(BackendServer s, String table, String key, String value, String userid) {
        for (Object o : rows(s, table, key, value)) {
            if (((JSONObject) o).getString("userid").equals(userid)) {
                return true;
            }
        }
        return false;
    }

    static Object like(BackendServer s, Req r, String table, String key, String value) {
        JSONObject user = s.user(r);
        if (value == null || has(s, table, key, value, user.getString("id"))) {
            throw new Fail("已经操作过");
        }
        JSONObject row = record(s, table, user);
        row.put(key, value);
        return "";
    }

    static Object unlike(BackendServer s, Req r, String table, String key, String value) {
        JSONObject user = s.user(r);
        for (Object o : rows(s, table, key, value)) {
            if (((JSONObject) o).getString("userid").equals(user.getString("id"))) {
                s.table(table).remove(o);
                return "";
            }
        }
        throw new Fail("没有可取消的记录");
    }

    /** A new record of the user in a table. */
    static JSONObject record(BackendServer s, String table, JSONObject user) {
        JSONObject row = new JSONObject();
        row.put("id", s.newId());
        row.put("userid", user.getString("id"));
        row.put("addtime", now());
        s.table(table).add(row);
        return row;
    }

    /** A note of the user on a video (bookmark, screenshot), with the video's title, cover and length for the lists. */
    static JSONObject bookmark(BackendServer s, Req r, String table, String content) {
        JSONObject user = s.user(r);
        JSONObject video = video(s, r.get("videoid"));
        JSONObject row = record(s, table, user);
        row.put("videoid", video.getString("id"));
        row.put("content", content);
        row.put("title", video.getString("title"));
        row.put("vname", video.getString("title"));
        row.put("vtime", video.getString("time"));
        row.put("image", video.getString("image"));
        return row;
    }

    static String content(Req r) {
        String content = r.get("content", "");
        if (content.trim().isEmpty()) {
            throw new Fail("内容不能为空");
        }
        return content;
    }

    /** A statistics record of the request's named parameters. */
    static Object log(BackendServer s, String table, Req r, String... keys) {
        JSONObject row = new JSONObject();
        for (String key : keys) {
            row.put(key, r.get(key));
        }
        row.put("userid", r.get("userid"));
        row.put("addtime", now());
        s.table(table).add(row);
        return "";
    }

    /** The share picture of a video without a cover: a plain 120x90 blue PNG. */
    static byte[] png() throws java.io.IOException {
        return png(120, 90, (x, y) -> 0x2196F3);
    }

    /** A PNG of the given size, each pixel's colour (0xRRGGBB) from its x and y. */
    static byte[] png(int width, int height, java.util.function.IntBinaryOperator rgb) throws java.io.IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb.applyAsInt(x, y));
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A one-page PDF showing the text. */
    static byte[] pdf(String text) {
        String stream = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
