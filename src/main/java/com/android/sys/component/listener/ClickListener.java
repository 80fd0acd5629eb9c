/*
 * Drops any click that arrives less than MIN_CLICK_DELAY_TIME ms after the last accepted one.
 * onClick is final, so subclasses receive clicks only through onClickInternal.
 */
package com.android.sys.component.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击：与上一次点击相隔不到 MIN_CLICK_DELAY_TIME 毫秒的点击被忽略，其余交给 onClickInternal。
 */
public abstract class ClickListener implements View.OnClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 500;

    private long lastClickTime = 0;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        // lastClickTime 0 means no click has been accepted yet, so the first click always passes,
        // and dropped clicks leave it unchanged. With clicks at 1000, 1300 and 1600 ms, the 1300
        // one is dropped and 1600 passes, being 600 ms after 1000.
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return;
        }
        lastClickTime = now;
        onClickInternal(v);
    }

    public abstract void onClickInternal(View v);
}
