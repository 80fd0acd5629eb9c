/*
 * Converts objects to and from JSON with one shared Gson instance, which also writes null fields
 * and writes maps with complex keys as arrays of key-value pairs.
 */
package com.android.sys.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * json转换工具类
 */
@SuppressWarnings("all")
public class JsonUtils {
    private final static Gson gson = new GsonBuilder().enableComplexMapKeySerialization().serializeNulls().create();

    public static String toJson(Object src) {
        return gson.toJson(src);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return (T) gson.fromJson(json, typeOfT);
    }

}
