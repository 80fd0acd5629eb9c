/*
 * Records UI events in memory and in the debug log. Every recording overload ends in the private
 * record, which builds "id" or "id=value" and appends it. The Context arguments are not used, and
 * init only sets a flag, so events recorded before init are kept too and logged with "(before
 * init)".
 */
package com.android.sys.utils;

import android.content.Context;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用户行为统计：记录界面上的操作事件（事件 id 和可选的参数）。事件写入日志并保存在内存里，
 * getRecordedEvents 可读出本次运行记下的事件。
 */
public class EventStatistics {

    /**
     * Synchronized so that events from any thread can be appended; the list grows for the whole
     * life of the process.
     */
    private static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<String>());
    private static boolean initialized;

    private EventStatistics() {
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static void onEvent(Context context, String eventId) {
        record(eventId, null);
    }

    /** 带一个参数值的事件，如 onEvent(ctx, "NRD_Doctor_selectPara", "按医院查找")。 */
    public static void onEvent(Context context, String eventId, String value) {
        record(eventId, value);
    }

    public static void onEventWithParam(Context context, String eventId, String value) {
        record(eventId, value);
    }

    public static void record(Context context, String eventId) {
        record(eventId, null);
    }

    public static void recordEvent(Context context, String eventId) {
        record(eventId, null);
    }

    public static void recordEvent(Context context, String eventId, String value) {
        record(eventId, value);
    }

    public static void logEvent(Context context, String eventId) {
        record(eventId, null);
    }

    private static void record(String eventId, String value) {
        String entry = value == null ? eventId : eventId + "=" + value;
        RECORDED.add(entry);
        LogUtils.d("event: " + entry + (initialized ? "" : " (before init)"));
    }

    /** 本次运行记下的事件，形如 "id" 或 "id=参数"。 */
    public static List<String> getRecordedEvents() {
        // Returns a snapshot copy taken under the list's lock, so callers can iterate it while
        // events keep arriving.
        synchronized (RECORDED) {
            return new ArrayList<String>(RECORDED);
        }
    }
}
