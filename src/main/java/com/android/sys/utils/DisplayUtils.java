/*
 * Converts between dp, sp and px, and reads screen size, density and status bar height. Most
 * conversions use the display metrics of the context that AppBootstrap.getInstance() supplies,
 * while the rest use a Context or Activity passed in. Screen width and height are cached in static
 * fields on first read and are shared by every later caller.
 */
package com.android.sys.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.syteza.ngaridoctor.AppBootstrap;

import java.lang.reflect.Field;

/**
 * 显示工具类
 *
 */
public class DisplayUtils {
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx( float dpValue) {
        // On a 1080x1920 screen that reports density exactly 1, dp is scaled against a 320-wide
        // baseline. For example, 10 dp gives 10 * 1080 / 320 = 33.75, cut to 33. Every other
        // screen uses density with rounding, so 10 dp at density 3 gives 30.
        float ratio = AppBootstrap.getInstance().getContext().getResources().getDisplayMetrics().density;
        float width =AppBootstrap.getInstance().getContext().getResources().getDisplayMetrics().widthPixels;
        float height = AppBootstrap.getInstance().getContext().getResources().getDisplayMetrics().heightPixels;
        if(width == 1080 && height == 1920 && ratio == 1)
        {
            return (int) (dpValue * ratio * width / 320);
        }
        return (int) (dpValue * ratio + 0.5f);
    }

    public static int spToPx(float sp){
        // applyDimension multiplies by scaledDensity, which includes the user's font scale, and
        // the cast truncates.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,sp, AppBootstrap.getInstance().getContext().getResources().getDisplayMetrics());
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int pxToSp(float pxValue) {
        float scaledDensity = AppBootstrap.getInstance().getContext().getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 rounds to the nearest sp. For example, 45 px at scaledDensity 3 gives 15.5,
        // which becomes 15.
        return (int) (pxValue / scaledDensity + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPxInt(int dpValue) {
        DisplayMetrics metrics = AppBootstrap.getInstance().getContext().getResources().getDisplayMetrics();
        float width =AppBootstrap.getInstance().getContext().getResources().getDisplayMetrics().widthPixels;
        float height = AppBootstrap.getInstance().getContext().getResources().getDisplayMetrics().heightPixels;
        float ratio = metrics.density;
        if(width == 1080 && height == 1920 && ratio == 1)
        {
            return (int) (dpValue * ratio * width / 320);
        }
        // Unlike dpToPx this truncates without rounding, so 3 dp at density 2.75 gives 8.
        return (int) (dpValue * metrics.density);
    }

    /**
     * 根据手机的分辨率从 px 的单位 转成为 dp
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics2(Activity context) {
        DisplayMetrics e = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(e);
        return e;
    }

    /**
     * 获取屏幕像素比
     *
     * @param context
     * @return
     */
    public static float getDensity(Context context) {
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outmetrics = new DisplayMetrics();
        display.getMetrics(outmetrics);
        return outmetrics.density;
    }

    /**
     * Cached once positive and then returned unchanged for the rest of the process. Both
     * getScreenWidth overloads share this cache, so a later size change is not picked up.
     */
    private static int screenWidth;
    private static int screenHeight;

    public static int getScreenWidth(Activity context) {
        if(screenWidth>0)
            return screenWidth;
        screenWidth = DisplayUtils.getDisplayMetrics2(context).widthPixels;
        return screenWidth;
    }

    public static int getScreenWidth() {
        if(screenWidth>0)
            return screenWidth;
        screenWidth = AppBootstrap.getInstance().getContext().getResources().getDisplayMetrics().widthPixels;
        return screenWidth;
    }

    public static int getScreenHeight() {
        if(screenHeight>0)
            return screenHeight;
        screenHeight = AppBootstrap.getInstance().getContext().getResources().getDisplayMetrics().heightPixels;
        return screenHeight;
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is the status bar height when the window reports
        // one.
        int statusBarHeight = frame.top;

        if(statusBarHeight==0){
            try {
                // When the frame top is 0, the height is read instead from the platform's internal
                // status_bar_height dimension resource, reached through reflection. Any of the
                // caught failures leaves the result at 0.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = activity.getResources().getDimensionPixelSize(x);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NumberFormatException e){
                e.printStackTrace();
            } catch (IllegalArgumentException e){
                e.printStackTrace();
            } catch (SecurityException e){
                e.printStackTrace();
            } catch (NoSuchFieldException e){
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }
}
