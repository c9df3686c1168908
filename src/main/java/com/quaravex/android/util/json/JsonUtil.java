package com.quaravex.android.util.json;

import com.alibaba.fastjson.JSON;
import com.quaravex.android.util.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON to beans (fastjson).
 */
public class JsonUtil {

    /**
     * "{}" gives an empty instance; null, "" or text that does not parse gives null.
     */
    public static <T> T convertJsonToObject(String json, Class<T> cls) {
        try {
            return JSON.parseObject(json, cls);
        } catch (Exception e) {
            LogUtil.e("convertJsonToObject: " + e.getMessage());
            return null;
        }
    }

    /**
     * A list that can be changed; empty when the text is empty or does not parse.
     */
    public static <T> List<T> convertJsonToList(String json, Class<T> cls) {
        List<T> list = null;
        try {
            list = JSON.parseArray(json, cls);
        } catch (Exception e) {
            LogUtil.e("convertJsonToList: " + e.getMessage());
        }
        return list == null ? new ArrayList<T>() : list;
    }

    /**
     * null when the text is not a JSON object.
     */
    public static JSONObject getJSONObject(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            LogUtil.e("getJSONObject: " + e.getMessage());
            return null;
        }
    }
}
