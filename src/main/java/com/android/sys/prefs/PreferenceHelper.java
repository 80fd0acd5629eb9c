/*
 * Wraps SharedPreferences in two ways. Instances are bound to one preference file and offer
 * committed String and int writes and plain reads. Static helpers open the named file in
 * MODE_PRIVATE through the AppBootstrap context on every call. putValue picks the editor method by
 * the value's runtime type. putJson serializes with JsonParse and falls back to JsonUtils when
 * that gives a blank result, and getJson reads back with the JsonParse mapper, then JsonUtils if
 * that throws IOException.
 */
package com.android.sys.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * 封装SharedPreferences 相关操作
 */
public class PreferenceHelper {

    private String            TAG = "SharedPreferenceHelper";
    private SharedPreferences preferences;

    /**
     * 初始化 SharedPreferenceHelper类
     * 
     * @param context
     * @param prefName preferences name
     */
    public PreferenceHelper(Context context, String prefName) {
        // A null context falls back to the application context, so the helper can be built without
        // an Activity.
        if (context == null) {
            preferences = AppBootstrap.getInstance().getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        } else {
            preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
    }

    /**
     * 保存一个key,value
     * 
     * @param key
     * @param value
     */
    public boolean putString(String key, String value) {
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            // commit writes synchronously and reports success; any exception also becomes false
            // instead of reaching the caller.
            return editor.commit();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 保存一个key,value
     * 
     * @param key
     * @param value
     */
    public boolean putInt(String key, int value) {
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            return editor.commit();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 根据key,获取value
     * 
     * @param key
     * @param defaultValue 默认值
     * @return
     */
    public String getString2(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * 根据prefs的名称和要存储的值的类型，存储key-value
     * 
     * @param key
     * @param value
     */
    public static void putValue(String PREF_NAME, String key, Object value) {
        // A null value returns without writing, so putValue cannot remove a key and the old value
        // stays.
        if (value == null)
            return;
        // The match is on the simple class name, so only String, Integer, Boolean, Float and Long
        // are stored; any other type, for example Double, matches no branch and apply commits an
        // empty edit.
        String type = value.getClass().getSimpleName();
        SharedPreferences.Editor editor = AppBootstrap.getInstance().getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        if ("String".equals(type))
            editor.putString(key, (String) value);
        else if ("Integer".equals(type))
            editor.putInt(key, ((Integer) value).intValue());
        else if ("Boolean".equals(type))
            editor.putBoolean(key, ((Boolean) value).booleanValue());
        else if ("Float".equals(type))
            editor.putFloat(key, ((Float) value).floatValue());
        else if ("Long".equals(type))
            editor.putLong(key, ((Long) value).longValue());

        // apply updates memory at once and writes to disk in the background, returning no result,
        // unlike the commit used by the instance methods.
        editor.apply();
    }

    /**
     * 根据key读取value
     * 
     * @param key
     * @param defaultValue
     * @return
     */
    public static int getIntValue(String PREF_NAME, String key, final int defaultValue) {
        // SharedPreferences throws ClassCastException when the key holds a value of another type,
        // so the reader must match the type that putValue stored.
        return AppBootstrap.getInstance().getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    /**
     * 根据key读取value
     * 
     * @param key
     * @param defaultValue
     * @return
     */
    public static String getStringValue(String PREF_NAME, String key, final String defaultValue) {
        return AppBootstrap.getInstance().getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    /**
     * 根据key读取value
     * 
     * @param key
     * @param defaultValue
     * @return
     */
    public static boolean getBooleanValue(String PREF_NAME, final String key, final boolean defaultValue) {
        return AppBootstrap.getInstance().getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    /**
     * 根据key读取value
     * 
     * @param key
     * @param defaultValue
     * @return
     */
    public static long getLongValue(String PREF_NAME, String key, final long defaultValue) {
        return AppBootstrap.getInstance().getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    /**
     * 插入一个Json对象
     * 
     * @param prefName preferenceName
     * @param key
     * @param value
     */
    public static void putJson(String prefName, String key, Object value) {
        // A blank result from JsonParse makes the JsonUtils serialization the one stored instead.
        String json = JsonParse.getInstance().getJsonFromObject(value);
        if (StringUtils.isBlank(json)) {
            putValue(prefName, key, JsonUtils.toJson(value));
        } else {
            putValue(prefName, key, json);
        }
    }

    /**
     * @param prefName preferenceName
     * @param key
     * @param objectType
     */
    public static <T> T getJson(String prefName, String key, Type objectType) {
        // A missing key reads as an empty string and gives null.
        String jsonString = getStringValue(prefName, key, "");
        if (TextUtils.isEmpty(jsonString))
            return null;
        // For any target other than String, whitespace-only text or a stored JSON empty string
        // (two quote characters) also gives null; a String target lets these reach the parser.
        if (objectType != String.class) {
            if (StringUtils.isBlank(jsonString) || jsonString.equals("\"\"")) {
                return null;
            }
        }
        try {
            // constructType turns the reflective Type into the mapper's type, so generic targets
            // such as a list of beans keep their element type; a parse failure here is an
            // IOException and falls through to JsonUtils.
            return JsonParse.getInstance().jsonMapper().readValue(jsonString, JsonParse.getInstance().jsonMapper().getTypeFactory().constructType(objectType));
        } catch (IOException e) {
            e.printStackTrace();
            try {
                return JsonUtils.fromJson(jsonString, objectType);
            } catch (JsonSyntaxException e1) {
                e1.printStackTrace();
            }
        }
        // Reached only when both parsers fail, so the caller gets null rather than an exception.
        return null;
    }

    /** Same as getString2. */
    public String getString(String key, String defaultValue) {
        return getString2(key, defaultValue);
    }

    /** The value stored under key in PREF_NAME, read as type (String, Integer, Boolean, Long or Float); null when absent. */
    @SuppressWarnings("unchecked")
    public static <T> T getValue(String PREF_NAME, String key, Class<T> type) {
        android.content.SharedPreferences prefs = AppBootstrap.getInstance().getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Checking contains first separates a missing key from a stored value of the wrong type;
        // both give null.
        if (!prefs.contains(key)) {
            return null;
        }
        Object value = prefs.getAll().get(key);
        // Values are not converted: an Integer entry requested as Long.class gives null, and a
        // primitive class such as int.class never matches because stored values are boxed.
        return type.isInstance(value) ? (T) value : null;
    }

}
