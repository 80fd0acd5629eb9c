/*
 * Caches dictionary-style GET responses in the private SharedPreferences file dictionary_cache.
 * The body is stored under "value:" and its change mark under "mark:", each followed by the same
 * request#cacheKey entry. A request reads getLastModify to send the mark, then passes the response
 * to resolveValue, which either stores a fresh 200 body or falls back to the stored one. All state
 * is static, so every instance and caller share one cache; the constructor only records the
 * context.
 */
package com.android.sys.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.syteza.ngaridoctor.AppBootstrap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 字典类 GET 请求的本地缓存。修改标记和应答内容都按“请求类名 + 缓存键”保存，标记在请求时作为
 * If-None-Match 发出，服务器答 304 或请求失败时用保存的内容。
 */
public class DictionaryUtil {

    private static final String PREF_NAME = "dictionary_cache";
    private static final String KEY_MARK = "mark:";
    private static final String KEY_VALUE = "value:";

    private static Context appContext;

    public DictionaryUtil(Context context) {
        // Writes a static field, so the most recently constructed instance decides the context for
        // all static calls; before any instance exists, prefs falls back to the bootstrap context.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static SharedPreferences prefs() {
        Context context = appContext != null ? appContext : AppBootstrap.getInstance().getContext();
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** 该请求在该缓存键下上次保存的修改标记，没有时为空串。 */
    public static String getLastModify(String requestClassName, String cacheKey) {
        return prefs().getString(KEY_MARK + entryOf(requestClassName, cacheKey), "");
    }

    /**
     * 根据应答决定用哪份内容：200 且有内容时保存并返回新内容，修改标记取应答的 lastModify 字段
     * （没有时用当前时间）；其余情况（304、失败、空内容）返回保存的内容，没有时为 null。
     */
    public static String resolveValue(int statusCode, String requestClassName, String json, String cacheKey) {
        String entry = entryOf(requestClassName, cacheKey);
        String valueKey = KEY_VALUE + entry;
        SharedPreferences prefs = prefs();
        // StringUtils.isEmpty also treats the text "null" as empty, so a 200 whose body is "null"
        // leaves the cache untouched and returns the stored body.
        if (statusCode == 200 && !StringUtils.isEmpty(json)) {
            prefs.edit()
                    .putString(valueKey, json)
                    .putString(KEY_MARK + entry, markOf(json))
                    .apply();
            return json;
        }
        return prefs.getString(valueKey, null);
    }

    /** 内容和标记共用的键：请求类名 + 缓存键。 */
    private static String entryOf(String requestClassName, String cacheKey) {
        // A null cacheKey gives the same entry as "": ("DictReq", null) becomes "DictReq#", whose
        // mark key is "mark:DictReq#".
        return requestClassName + "#" + (cacheKey == null ? "" : cacheKey);
    }

    /**
     * A body that is a JSON array or not JSON at all throws JSONException and, like a missing or
     * empty lastModify, gets the current time in milliseconds as its mark.
     */
    private static String markOf(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            String mark = obj.optString("lastModify", null);
            if (!StringUtils.isEmpty(mark)) {
                return mark;
            }
        } catch (JSONException e) {
            // not an object: fall back to the time
        }
        return String.valueOf(System.currentTimeMillis());
    }

    /** 清空所有缓存的内容和标记。 */
    public void clear() {
        // Clears the whole dictionary_cache file, which holds every request's marks and bodies at
        // once.
        prefs().edit().clear().apply();
    }
}
