/*
 * Debounces item clicks the same way as ClickListener, with its own lastClickTime for each
 * listener instance. Accepted clicks then pass down a chain of overridable methods.
 */
package com.android.sys.component.listener;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

/**
 * 防重复的列表项点击：与上一次相隔不到 MIN_CLICK_DELAY_TIME 毫秒的点击被忽略。
 * 子类重写 onItemClicked（或同义的 onItemClickInternal、onSingleClick、onNoDoubleItemClick、
 * onListItemClick，任选其一）接收点击；重写 onItemClick 则不做防重复。
 */
public abstract class ItemClickListener implements AdapterView.OnItemClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 500;

    private long lastClickTime = 0;

    /**
     * Not final: a subclass that overrides this skips the time check unless it calls super.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = SystemClock.uptimeMillis();
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return;
        }
        lastClickTime = now;
        // Each default link passes its arguments unchanged to the next, and the last link is
        // empty. Overriding any one link receives the click, as long as no earlier link is
        // overridden without calling super.
        onItemClicked(parent, view, position, id);
    }

    public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        onItemClickInternal(parent, view, position, id);
    }

    public void onItemClickInternal(AdapterView<?> parent, View view, int position, long id) {
        onSingleClick(parent, view, position, id);
    }

    public void onSingleClick(AdapterView<?> parent, View view, int position, long id) {
        onNoDoubleItemClick(parent, view, position, id);
    }

    public void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id) {
        onListItemClick(parent, view, position, id);
    }

    public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
