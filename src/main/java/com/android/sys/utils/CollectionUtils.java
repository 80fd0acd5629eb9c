/*
 * Null-safe emptiness checks for collections, maps and object arrays: null counts as empty, so
 * each isNotEmpty is the exact negation of its isEmpty.
 */
package com.android.sys.utils;

import java.util.Collection;
import java.util.Map;

/**
 * 集合判空。
 */
public class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    /**
     * Only Object[] fits here; a primitive array such as int[] is not an Object[] and matches none
     * of these overloads.
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(Object[] array) {
        return array != null && array.length > 0;
    }
}
