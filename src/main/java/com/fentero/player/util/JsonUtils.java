package com.fentero.player.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Results for JS as {code, msg, data}, and JSON to and from beans.
 */
public class JsonUtils {

    public static JSONObject resultToJson(int code) {
        JSONObject json = new JSONObject();
        json.put("code", code);
        return json;
    }

    public static JSONObject resultToJson(int code, Object data) {
        JSONObject json = resultToJson(code);
        json.put("data", data);
        return json;
    }

    public static JSONObject resultToJson(int code, String msg, Object data) {
        JSONObject json = resultToJson(code, data);
        json.put("msg", msg);
        return json;
    }

    public static <T> List<T> toListFromJsonArray(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }

    public static <T> T toObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static String toJsonFromObject(Object object) {
        return JSON.toJSONString(object);
    }
}
