/*
 * Stands in for xUtils 2's com.lidroid.xutils.ViewUtils: inject binds the fields of an activity
 * that carry xUtils' view annotations. The app's classes carry none, so there is nothing to bind.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

public class ViewUtils {

    private ViewUtils() {
    }

    public static void inject(Activity activity) {
        // no annotated fields in the app: nothing to bind
    }

    public static void inject(Object handler, View view) {
        // no annotated fields in the app: nothing to bind
    }
}
