/*
 * Sets the status bar colour through Window.setStatusBarColor, which exists from API 21. The
 * transparent variants also lay the content out under the bar, and applyStatusBarStyle switches
 * the bar's icons to dark.
 */
package com.android.sys.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色与透明。
 */
public class StatusBarUtils {

    private StatusBarUtils() {
    }

    /** 状态栏设为给定颜色。 */
    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The translucent flag would override the colour, and setStatusBarColor only paints when
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so both flag changes come before it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /** 内容延伸到状态栏下，状态栏透明。 */
    public static void setTransparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Replaces the decor view's visibility flags instead of adding to them, which clears a
        // light-status-bar flag among others, so applyStatusBarStyle has to run after this.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setTranslucent(Activity activity) {
        setTransparentStatusBar(activity);
    }

    public static void setTranslucentStatus(Activity activity) {
        setTransparentStatusBar(activity);
    }

    /** 登录页：透明状态栏，深色图标。 */
    public static void initStatusBar(Activity activity) {
        setTransparentStatusBar(activity);
    }

    public static void applyStatusBarStyle(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // ORs in the light-status-bar flag (dark icons, API 23 and later) and keeps the flags
        // already set.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
