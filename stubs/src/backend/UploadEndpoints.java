package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;

/** My videos and the upload of a recorded or chosen video, with the LeCloud upload calls (issue 15). */
class UploadEndpoints {

    static void register(BackendServer s) {
        // My videos: the logged-in user's own videos, newest first, a page of them as {video:[…]}
        s.route("DELETE", "videos/{id}", r -> {
            JSONObject video = s.find("videos", "id", r.get("id"));
            if (video == null || !s.user(r).getString("id").equals(video.getString("userid"))) {
                throw new Fail("视频不存在");
            }
            s.table("videos").remove(video);
            return "";
        });
        // A new video of the user: the file must have been uploaded to LeCloud first; the cover comes as Video[file]
        s.route("POST", "videos", r -> {
            JSONObject user = s.user(r);
            JSONObject upload = s.find("lecloud_uploads", "video_unique", r.get("videounique"));
            if (upload == null || !upload.getBooleanValue("done") || !upload.getString("video_id").equals(r.get("videoid"))) {
                throw new Fail("视频未上传");
            }
            JSONObject category = s.find("categories", "id", r.get("categroy_id"));
            if (category == null) {
                throw new Fail("请选择设备类别");
            }
            JSONArray path = new JSONArray();
            for (JSONObject c = category; c != null; c = s.find("categories", "id", c.getString("parent"))) {
                path.add(0, c.getString("id"));
            }
            JSONObject video = new JSONObject(true);
            video.put("id", s.newId());
            video.put("title", r.get("title"));
            video.put("introduce", r.get("introduce"));
            video.put("image", "");
            byte[] cover = r.files.get("Video[file]");
            if (cover != null) {
                String name = UUID.randomUUID() + ".png";
                s.uploads.put(name, cover);
                video.put("image", s.base() + "files/" + name);
            }
            video.put("pdf", "");
            video.put("issuer", 4);
            video.put("is_video", 1);
            video.put("is_available", 0);
            video.put("hasContent", 0);
            video.put("playnum", "0");
            video.put("collection", "0");
            video.put("comment", "0");
            video.put("time", r.get("time", "0"));
            video.put("category", path);
            video.put("recommend", 0);
            video.put("vtype", 1);
            video.put("videounique", upload.getString("video_unique"));
            video.put("videoid", upload.getIntValue("video_id"));
            video.put("trademark_id", r.get("trademark_id", "0"));
            video.put("userid", user.getString("id"));
            s.table("videos").add(video);
            return "";
        });
        // The category tree of the edit screen: the children of a category (an empty list: it is a leaf)
        s.route("GET", "categroys/{id}", r -> CatalogEndpoints.children(s, r.get("id")));
        // The brand list: type 2 asks for the first level under a category, 1 and 0 for the level under a sort
        s.route("GET", "sorts/{id}", r -> {
            boolean underCategory = r.getInt("type", 0) == 2;
            JSONArray list = new JSONArray();
            for (Object o : s.table("sorts")) {
                JSONObject sort = (JSONObject) o;
                if (underCategory ? r.get("id").equals(sort.getString("category")) && "0".equals(sort.getString("parent"))
                        : r.get("id").equals(sort.getString("parent"))) {
                    list.add(sort);
                }
            }
            return list;
        });
        lecloud(s);
    }

    /**
     * The LeCloud upload service as LCUploader calls it: video.upload.init gives an upload record (video id,
     * video unique, token) and the address to post the file to; the post stores the file. Both answer in
     * LeCloud's own shape, not in the app's envelope.
     */
    static void lecloud(BackendServer s) {
        s.route("GET", "lecloud/open.php", r -> {
            JSONObject reply = new JSONObject(true);
            long size = Long.parseLong(r.get("file_size", "0"));
            if (!"video.upload.init".equals(r.get("api"))) {
                reply.put("code", 10001);
                reply.put("message", "unknown api " + r.get("api"));
            } else if (r.get("video_name", "").isEmpty() || size <= 0) {
                reply.put("code", 10002);
                reply.put("message", "video_name and file_size are required");
            } else {
                JSONObject upload = new JSONObject(true);
                upload.put("token", UUID.randomUUID().toString().replace("-", ""));
                upload.put("video_id", String.valueOf(s.newId()));
                upload.put("video_unique", UUID.randomUUID().toString().replace("-", "").substring(0, 10));
                upload.put("video_name", r.get("video_name"));
                upload.put("file_size", size);
                upload.put("done", false);
                s.table("lecloud_uploads").add(upload);
                JSONObject data = new JSONObject(true);
                data.put("video_id", upload.get("video_id"));
                data.put("video_unique", upload.get("video_unique"));
                // the trailing "&callback=" (10 characters) is the JSONP name, which the uploader cuts off
                data.put("upload_url", s.base() + "lecloud/upload?upload_token=" + upload.get("token") + "&callback=");
                reply.put("code", 0);
                reply.put("message", "ok");
                reply.put("data", data);
            }
            return reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        });
        s.route("POST", "lecloud/upload", r -> {
            JSONObject reply = new JSONObject(true);
            JSONObject upload = s.find("lecloud_uploads", "token", r.get("upload_token"));
            if (upload == null || r.files.size() != 1) {
                reply.put("status", 404);
                reply.put("msg", "no such upload");
            } else {
                Map.Entry<String, byte[]> file = r.files.entrySet().iterator().next();
                if (file.getValue().length != upload.getLongValue("file_size")) {
                    reply.put("status", 400);
                    reply.put("msg", "file size is not " + upload.get("file_size"));
                } else {
                    String name = upload.getString("video_unique") + "_" + upload.getString("video_name");
                    s.uploads.put(name, file.getValue());
                    upload.put("done", true);
                    reply.put("status", 200);
                    reply.put("msg", "ok");
                    reply.put("downloadUrl", s.base() + "files/" + name);
                }
            }
            return reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        });
    }

    /** The logged-in user's own videos, newest first, paged: {video: […]}. */
    static JSONObject ownVideos(BackendServer s, Req r) {
        String userId = s.user(r).getString("id");
        List<Object> own = new ArrayList<>();
        for (Object o : s.table("videos")) {
            if (userId.equals(((JSONObject) o).getString("userid"))) {
                own.add(0, o);
            }
        }
        JSONObject info = new JSONObject();
        info.put("video", BackendServer.page(own, r));
        return info;
    }
}
