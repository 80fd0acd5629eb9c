// Stand-in for com.ytjojo.http.util.CollectionUtils of the ytjojo HTTP library (not served by
// any registry).
package com.ytjojo.http.util;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
