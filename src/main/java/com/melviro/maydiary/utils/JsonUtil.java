/*
 * Converts JSON text to objects and objects back to JSON, with both methods sharing one static
 * Gson instance.
 */
package com.melviro.maydiary.utils;

import com.google.gson.Gson;

/**
 * Json转换工具类
 */
public class JsonUtil {
    public static Gson gson = new Gson();

    public static final <T> T json2Object(String json, Class<T> classOfT) {
        // Gson returns null for null input and throws JsonSyntaxException for malformed JSON.
        return gson.fromJson(json, classOfT);
    }

    public static final String Object2Json(Object object) {
        return gson.toJson(object);
    }

}
