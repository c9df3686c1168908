package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import backend.BackendServer.Fail;

import static backend.Endpoints.now;

/** Account, profile and addresses; points and the points shop (issues 14, 16). */
class ProfileEndpoints {

    static void register(BackendServer s) {
        profile(s);
        addresses(s);
        points(s);
        shop(s);
    }

    /** The user's own record (what the Me tab reads), the profile fields and the avatar upload. */
    static void profile(BackendServer s) {
        s.route("PUT", "users/{id}", r -> {
            JSONObject user = s.user(r);
            for (String key : new String[]{"nickname", "signature", "sex"}) {
                if (r.get(key) != null) {
                    user.put(key, r.get(key));
                }
            }
            return "";
        });
        s.route("POST", "uploads", r -> {
            JSONObject user = s.user(r);
            byte[] file = r.files.get("User[file]");
            if (file == null || file.length == 0) {
                throw new Fail("请选择图片");
            }
            String name = s.newId() + "_icon.png";
            s.uploads.put(name, file);
            user.put("icon", s.base() + "files/" + name);
            return user.getString("icon");
        });
    }

    /** Delivery addresses of the logged-in user. */
    static void addresses(BackendServer s) {
        s.route("GET", "addresses", r -> mine(s, "addresses", s.user(r)));
        s.route("POST", "addresses", r -> {
            JSONObject user = s.user(r);
            JSONObject a = new JSONObject(true);
            a.put("id", String.valueOf(s.newId()));
            a.put("userid", user.getString("id"));
            a.put("isdefault", "0");
            fill(a, r);
            s.table("addresses").add(a);
            return a.getString("id");
        });
        s.route("PUT", "addresses/{id}", r -> {
            JSONObject a = own(s, "addresses", "id", r.get("id"), s.user(r), "地址不存在");
            fill(a, r);
            if ("1".equals(r.get("isdefault"))) {
                for (Object o : mine(s, "addresses", s.user(r))) {
                    ((JSONObject) o).put("isdefault", o == a ? "1" : "0");
                }
            }
            return a.getString("id");
        });
        s.route("DELETE", "addresses/{id}", r -> {
            s.table("addresses").remove(own(s, "addresses", "id", r.get("id"), s.user(r), "地址不存在"));
            return "";
        });
    }

    static void fill(JSONObject a, BackendServer.Req r) {
        for (String key : new String[]{"contact", "mobile", "province", "city", "county", "address"}) {
            if (r.get(key) != null) {
                a.put(key, r.get(key));
            }
        }
    }

    /** Daily tasks and their claims, the points history and the rules. */
    static void points(BackendServer s) {
        s.route("GET", "integral/getdailytask", r -> {
            JSONObject user = s.user(r);
            JSONArray data = new JSONArray();
            int done = 0;
            for (Object o : s.table("points_tasks")) {
                JSONObject task = (JSONObject) ((JSONObject) o).clone();
                JSONObject progress = progress(s, user, task.getIntValue("ruleid"));
                task.put("nowfinish", Math.min(progress.getIntValue("nowfinish"), task.getIntValue("needfinish")));
                int status = progress.getBooleanValue("claimed") ? 2
                        : task.getIntValue("nowfinish") >= task.getIntValue("needfinish") ? 1 : 0;
                task.put("status", status);
                done += status == 0 ? 0 : 1;
                data.add(task);
            }
            JSONObject info = new JSONObject();
            info.put("data", data);
            info.put("nowCount", done);
            info.put("allCount", data.size());
            return info;
        });
        s.route("GET", "integral/addpoint", r -> {
            JSONObject user = s.user(r);
            JSONObject task = s.find("points_tasks", "ruleid", r.get("ruleid"));
            if (task == null) {
                throw new Fail("任务不存在");
            }
            JSONObject progress = progress(s, user, task.getIntValue("ruleid"));
            if (progress.getBooleanValue("claimed") || progress.getIntValue("nowfinish") < task.getIntValue("needfinish")) {
                throw new Fail("任务未完成或已领取");
            }
            progress.put("claimed", true);
            credit(s, user, task.getString("title"), "每日任务", task.getIntValue("integral"));
            return user.getIntValue("integral");
        });
        s.route("GET", "integral/gethistory", r -> {
            JSONArray list = mine(s, "points_history", s.user(r));
            java.util.Collections.reverse(list);
            JSONObject info = new JSONObject();
            info.put("data", BackendServer.page(list, r));
            return info;
        });
        s.route("GET", "configs/1", r -> s.table("points_rule").getJSONObject(0));
    }

    /** The user's progress on one task (a record is made on first use). */
    static JSONObject progress(BackendServer s, JSONObject user, int ruleid) {
        for (Object o : mine(s, "points_progress", user)) {
            if (((JSONObject) o).getIntValue("ruleid") == ruleid) {
                return (JSONObject) o;
            }
        }
        JSONObject p = new JSONObject();
        p.put("userid", user.getString("id"));
        p.put("ruleid", ruleid);
        p.put("nowfinish", 0);
        p.put("claimed", false);
        s.table("points_progress").add(p);
        return p;
    }

    /** Changes the user's balance and writes it into the history. */
    static void credit(BackendServer s, JSONObject user, String name, String prefix, int integral) {
        user.put("integral", user.getIntValue("integral") + integral);
        JSONObject h = new JSONObject(true);
        h.put("userid", user.getString("id"));
        h.put("name", name);
        h.put("prefix", prefix);
        h.put("integral", integral);
        h.put("time", now());
        s.table("points_history").add(h);
    }

    /** The points shop: goods, exchanging, and the user's exchange orders. */
    static void shop(BackendServer s) {
        s.route("GET", "goods", r -> BackendServer.page(s.table("goods"), r));
        s.route("POST", "goods/buy", r -> {
            JSONObject user = s.user(r);
            JSONObject good = s.find("goods", "id", r.get("goodid"));
            if (good == null) {
                throw new Fail("商品不存在");
            }
            int num = r.getInt("num", 0), total = num * good.getIntValue("integral");
            if (num < 1 || num > good.getIntValue("number")) {
                throw new Fail("库存不足");
            }
            if (total > user.getIntValue("integral")) {
                throw new Fail("积分不足");
            }
            JSONObject order = new JSONObject(true);
            if ("0".equals(good.getString("type"))) {
                JSONObject a = own(s, "addresses", "id", r.get("consignee"), user, "请选择收货地址");
                order.put("contact", a.getString("contact"));
                order.put("mobile", a.getString("mobile"));
                order.put("address", a.getString("province") + a.getString("city") + a.getString("county") + a.getString("address"));
            } else if (r.get("consignee", "").trim().isEmpty()) {
                throw new Fail("请输入手机号");
            } else {
                order.put("contact", "");
                order.put("mobile", r.get("consignee"));
                order.put("address", "");
            }
            order.put("id", s.newId());
            order.put("userid", user.getString("id"));
            order.put("name", good.getString("name"));
            order.put("image", good.getString("image"));
            order.put("num", num);
            order.put("countIntegral", total);
            order.put("goodtype", good.getIntValue("type"));
            order.put("status", "待发货");
            order.put("addtime", now());
            order.put("shiptime", "");
            order.put("expresscompany", "");
            order.put("express", "");
            good.put("number", String.valueOf(good.getIntValue("number") - num));
            credit(s, user, good.getString("name"), "积分兑换", -total);
            s.table("goods_orders").add(order);
            return order.getString("id");
        });
        s.route("GET", "goodsorders", r -> {
            JSONArray list = mine(s, "goods_orders", s.user(r));
            if (r.get("id") != null) {
                list.removeIf(o -> !r.get("id").equals(((JSONObject) o).getString("id")));
                return list;
            }
            java.util.Collections.reverse(list);
            return BackendServer.page(list, r);
        });
        s.route("POST", "goodsorder/delorder", r -> {
            s.table("goods_orders").remove(own(s, "goods_orders", "id", r.get("orderid"), s.user(r), "订单不存在"));
            return "";
        });
    }

    /** The records of a table that belong to the user. */
    static JSONArray mine(BackendServer s, String table, JSONObject user) {
        JSONArray list = new JSONArray();
        for (Object o : s.table(table)) {
            if (user.getString("id").equals(((JSONObject) o).getString("userid"))) {
                list.add(o);
            }
        }
        return list;
    }

    /** One of the user's records by key, else the message. */
    static JSONObject own(BackendServer s, String table, String key, String value, JSONObject user, String message) {
        for (Object o : mine(s, table, user)) {
            if (String.valueOf(value).equals(((JSONObject) o).getString(key))) {
                return (JSONObject) o;
            }
        }
        throw new Fail(message);
    }
}
