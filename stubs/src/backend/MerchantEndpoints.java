package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import backend.BackendServer.Fail;
import backend.BackendServer.Req;

import static backend.Endpoints.where;

/** Merchants, trademarks, subscriptions, repair sites; devices and warranties (issues 12, 18). */
class MerchantEndpoints {

    static void register(BackendServer s) {
        merchants(s);
        devices(s);
    }

    // ---- merchants (issue 12) ----

    static void merchants(BackendServer s) {
        // By first-level category, or the recommended ones; each with its number of videos.
        s.route("GET", "brands", r -> {
            String category = r.get("categoryid", "");
            boolean recommended = "1".equals(r.get("isrecommend"));
            return BackendServer.page(merchantRows(s, b -> recommended ? b.getIntValue("isrecommend") == 1
                    : category.isEmpty() || category.equals(b.getString("categoryid"))), r);
        });
        s.route("GET", "searchbrands", r -> {
            String keyword = r.get("keyword", "");
            return BackendServer.page(merchantRows(s, b -> b.getString("name").contains(keyword)
                    || b.getString("brief").contains(keyword)), r);
        });
        // A merchant's introduction (WebDocActivity, type 1): a page of the brand's name and brief.
        s.route("GET", "share/play", r -> {
            JSONObject brand = s.find("brands", "id", r.get("id"));
            if (brand == null) {
                throw new Fail("商家不存在");
            }
            return ("<html><head><meta charset=\"utf-8\"></head><body><h3>" + brand.getString("name") + "</h3><p>"
                    + brand.getString("brief") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        });
        // A merchant's page: the merchant and its trademarks, each marked subscribed or not; counts the visit.
        s.route("GET", "brands/{id}", r -> {
            JSONObject brand = s.find("brands", "id", r.get("id"));
            if (brand == null) {
                throw new Fail("商家不存在");
            }
            brand.put("click", String.valueOf(brand.getIntValue("click") + 1));
            String userId = userId(s, r);
            JSONArray trademarks = new JSONArray();
            for (JSONObject t : where(s.table("trademarks"), t -> t.getString("brand_id").equals(r.get("id")))) {
                JSONObject row = new JSONObject();
                row.put("id", t.get("id"));
                row.put("name", t.get("name"));
                row.put("isSubscribe", subscription(s, userId, t.getString("id")) != null ? 1 : 0);
                trademarks.add(row);
            }
            JSONObject info = new JSONObject();
            info.put("brand", brand);
            info.put("trademark", trademarks);
            return info;
        });
        // The videos of one trademark (its page on the merchant screen).
        s.route("GET", "trademarks/{id}", r -> BackendServer.page(trademarkVideos(s, r.get("id")), r));
        // A trademark's home: its introduction and its videos.
        s.route("GET", "trademarks", r -> {
            JSONObject trade = s.find("trademarks", "id", r.get("trademark_id"));
            if (trade == null) {
                throw new Fail("品牌不存在");
            }
            JSONObject info = new JSONObject();
            info.put("trade", trade);
            info.put("video", BackendServer.page(trademarkVideos(s, trade.getString("id")), r));
            return info;
        });
        s.route("POST", "subscribes", r -> {
            String userId = s.user(r).getString("id"), trademark = r.get("trademark_id", "");
            if (s.find("trademarks", "id", trademark) == null) {
                throw new Fail("品牌不存在");
            }
            if (subscription(s, userId, trademark) == null) {
                JSONObject sub = new JSONObject();
                sub.put("userid", userId);
                sub.put("trademark_id", trademark);
                s.table("subscribes").add(sub);
            }
            return "";
        });
        s.route("DELETE", "subscribes/{id}", r -> {
            s.table("subscribes").remove(subscription(s, s.user(r).getString("id"), r.get("id")));
            return "";
        });
        // Repair sites of a merchant, nearest first, with their distance in km from lat/lng.
        s.route("GET", "warranty/getrepair", r -> {
            JSONObject brand = s.find("brands", "id", r.get("brandid"));
            double lat = Double.parseDouble(r.get("lat", "0")), lng = Double.parseDouble(r.get("lng", "0"));
            List<JSONObject> sites = new ArrayList<>();
            for (JSONObject site : where(s.table("repair_sites"), x -> x.getString("brand_id").equals(r.get("brandid")))) {
                JSONObject row = (JSONObject) site.clone();
                JSONObject location = new JSONObject();
                location.put("lat", site.getDoubleValue("lat"));
                location.put("lng", site.getDoubleValue("lng"));
                row.put("location", location);
                row.put("distance", km(lat, lng, site.getDoubleValue("lat"), site.getDoubleValue("lng")));
                sites.add(row);
            }
            sites.sort(Comparator.comparingDouble(x -> x.getDoubleValue("distance")));
            JSONObject info = new JSONObject();
            info.put("repairTel", brand == null ? "" : brand.getString("repairTel"));
            info.put("repairList", sites);
            return info;
        });
    }

    static List<JSONObject> merchantRows(BackendServer s, Predicate<JSONObject> which) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject b : where(s.table("brands"), which)) {
            int videos = 0;
            for (JSONObject t : where(s.table("trademarks"), t -> t.getString("brand_id").equals(b.getString("id")))) {
                videos += trademarkVideos(s, t.getString("id")).size();
            }
            JSONObject row = (JSONObject) b.clone();
            row.put("videonum", String.valueOf(videos));
            rows.add(row);
        }
        return rows;
    }

    static List<JSONObject> trademarkVideos(BackendServer s, String trademark) {
        return where(s.table("videos"), v -> trademark.equals(v.getString("trademark")));
    }

    static JSONObject subscription(BackendServer s, String userId, String trademark) {
        for (JSONObject sub : where(s.table("subscribes"), x -> x.getString("userid").equals(userId))) {
            if (sub.getString("trademark_id").equals(trademark)) {
                return sub;
            }
        }
        return null;
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(6371 * 2 * Math.asin(Math.sqrt(a)) * 100) / 100.0;
    }

    // ---- devices (issue 18) ----

    static void devices(BackendServer s) {
        s.route("GET", "trademark/getall", r -> where(s.table("trademarks"),
                t -> !"1".equals(r.get("recommend")) || t.getIntValue("recommend") == 1));
        // Search by name; type 2 searches trademarks.
        s.route("GET", "searches", r -> {
            if (!"2".equals(r.get("type"))) {
                throw new Fail("不支持的搜索类型");
            }
            return where(s.table("trademarks"), t -> t.getString("name").contains(r.get("keyword", "")));
        });
        // The categories in which a trademark has products.
        s.route("GET", "categroy/brandcatelist", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject p : where(s.table("products"), p -> p.getString("trademark_id").equals(r.get("id")))) {
                JSONObject category = s.find("categories", "id", p.getString("category_id"));
                if (category != null && where(list, c -> c.getString("category_id").equals(category.getString("id"))).isEmpty()) {
                    JSONObject row = new JSONObject();
                    row.put("category_id", category.get("id"));
                    row.put("name", category.get("name"));
                    row.put("icon", category.get("icon"));
                    list.add(row);
                }
            }
            return BackendServer.page(list, r);
        });
        // Products of a trademark in a category, each marked when the user already has it.
        s.route("GET", "products", r -> {
            String userId = s.user(r).getString("id");
            List<JSONObject> all = where(s.table("products"), p -> p.getString("trademark_id").equals(r.get("trademark_id"))
                    && p.getString("category_id").equals(r.get("category_id"))
                    && (!"1".equals(r.get("new")) || p.getIntValue("new") == 1));
            JSONArray list = new JSONArray();
            for (Object o : BackendServer.page(all, r)) {
                JSONObject row = (JSONObject) ((JSONObject) o).clone();
                row.put("isbind", !where(s.table("devices"), d -> d.getString("userid").equals(userId)
                        && d.getString("pid").equals(row.getString("product_id"))).isEmpty());
                list.add(row);
            }
            JSONObject info = new JSONObject();
            info.put("list", list);
            info.put("total", all.size());
            return info;
        });
        // What a scanned code stands for.
        s.route("GET", "device/scan", r -> {
            JSONObject product = s.find("products", "code", r.get("code", ""));
            if (product == null) {
                throw new Fail("未能识别该设备");
            }
            JSONObject info = new JSONObject();
            info.put("id", product.get("product_id"));
            info.put("devName", product.get("name"));
            info.put("img", product.get("logo"));
            return info;
        });
        // The user's devices, newest first, optionally of one product.
        s.route("GET", "devices", r -> {
            String userId = s.user(r).getString("id"), product = r.get("product_id", "");
            List<JSONObject> mine = where(s.table("devices"), d -> d.getString("userid").equals(userId)
                    && (product.isEmpty() || product.equals(d.getString("pid"))));
            Collections.reverse(mine);
            JSONArray list = new JSONArray();
            for (Object d : BackendServer.page(mine, r)) {
                list.add(device(s, (JSONObject) d));
            }
            JSONObject info = new JSONObject();
            info.put("list", list);
            return info;
        });
        // Bind a product (device_id = its product id) as a device of the user, named dname.
        s.route("POST", "devices", r -> {
            String userId = s.user(r).getString("id");
            JSONObject product = s.find("products", "product_id", r.get("device_id", ""));
            if (product == null) {
                throw new Fail("设备不存在");
            }
            JSONObject device = new JSONObject();
            device.put("id", s.newId());
            device.put("userid", userId);
            device.put("pid", product.get("product_id"));
            device.put("devName", r.get("dname", product.getString("name")));
            device.put("addtime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            s.table("devices").add(device);
            return "";
        });
        s.route("POST", "device/updev", r -> {
            if (r.get("dname", "").trim().isEmpty()) {
                throw new Fail("请输入设备名称");
            }
            ownDevice(s, r).put("devName", r.get("dname"));
            return "";
        });
        s.route("POST", "device/del", r -> {
            JSONObject device = ownDevice(s, r);
            s.table("devices").remove(device);
            s.table("warranties").removeAll(where(s.table("warranties"), w -> w.getString("device_id").equals(device.getString("id"))));
            return "";
        });
        s.route("GET", "warranties/{id}", r -> {
            String userId = s.user(r).getString("id");
            JSONObject warranty = s.find("warranties", "device_id", r.get("id"));
            JSONObject info = warranty != null && warranty.getString("userid").equals(userId)
                    ? (JSONObject) warranty.clone() : new JSONObject();
            info.put("isbind", warranty != null && warranty.getString("userid").equals(userId));
            return info;
        });
        // Register a warranty: the form, and up to three photos kept as uploads.
        s.route("POST", "warranties", r -> {
            r.params.put("id", r.get("device_id", ""));
            JSONObject device = ownDevice(s, r);
            if (r.get("buytime", "").isEmpty() || r.get("phone", "").isEmpty()) {
                throw new Fail("请填写购买日期和电话");
            }
            if (s.find("warranties", "device_id", device.getString("id")) != null) {
                throw new Fail("该设备已登记保修");
            }
            JSONObject warranty = new JSONObject();
            warranty.put("device_id", device.getString("id"));
            warranty.put("userid", device.getString("userid"));
            for (String key : new String[]{"product_id", "number", "term", "buytime", "real_name", "phone"}) {
                warranty.put(key, r.get(key, ""));
            }
            String[][] photos = {{"invoice_img", "invoiceImg"}, {"type_img", "typeImg"}, {"device_img", "deviceImg"}};
            for (String[] photo : photos) {
                byte[] file = r.files.get(photo[0]);
                String name = device.getString("id") + "_" + photo[0] + ".png";
                if (file != null) {
                    s.uploads.put(name, file);
                }
                warranty.put(photo[1], file == null ? "" : s.base() + "files/" + name);
            }
            s.table("warranties").add(warranty);
            return "";
        });
        // Videos about one product.
        s.route("GET", "device/pushmsg", r -> {
            s.user(r);
            List<JSONObject> list = where(s.table("device_messages"), m -> m.getString("pid").equals(r.get("pid")));
            list.sort(Comparator.comparing((JSONObject m) -> m.getString("time")).reversed());
            return BackendServer.page(list, r);
        });
        // Help texts (apps/1: the device help).
        s.route("GET", "apps/{id}", r -> {
            JSONObject app = s.find("apps", "id", r.get("id"));
            if (app == null) {
                throw new Fail("not found");
            }
            return app;
        });
    }

    /** The videos of the product asked by productid (all of them without the parameter: the caller pages). */
    static List<JSONObject> productVideos(BackendServer s, Req r) {
        String product = r.get("productid", "");
        return where(s.table("videos"), v -> product.isEmpty() || product.equals(v.getString("product")));
    }

    /** A device as the app reads it: the record joined with its product, trademark and merchant. */
    static JSONObject device(BackendServer s, JSONObject d) {
        JSONObject product = s.find("products", "product_id", d.getString("pid"));
        JSONObject trademark = s.find("trademarks", "id", product.getString("trademark_id"));
        JSONObject category = s.find("categories", "id", product.getString("category_id"));
        JSONObject row = (JSONObject) d.clone();
        row.put("bid", trademark.get("brand_id"));
        row.put("pname", product.get("name"));
        row.put("tradName", trademark.get("name"));
        row.put("cateName", category == null ? "" : category.get("name"));
        row.put("sortName", product.get("sortName"));
        row.put("img", product.get("logo"));
        row.put("term", product.get("term"));
        return row;
    }

    /** The device named by the id parameter, when it is the user's. */
    static JSONObject ownDevice(BackendServer s, Req r) {
        String userId = s.user(r).getString("id");
        JSONObject device = s.find("devices", "id", r.get("id", ""));
        if (device == null || !device.getString("userid").equals(userId)) {
            throw new Fail("设备不存在");
        }
        return device;
    }

    static String userId(BackendServer s, Req r) {
        String id = s.tokens.get(r.get("token", ""));
        return id == null ? "" : id;
    }
}
