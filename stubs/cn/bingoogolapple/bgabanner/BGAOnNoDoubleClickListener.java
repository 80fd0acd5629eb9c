// Stand-in for BGABanner's BGAOnNoDoubleClickListener (cn.bingoogolapple.bgabanner), not served: a click listener
// that ignores a second click within a short interval.
package cn.bingoogolapple.bgabanner;

import android.os.SystemClock;
import android.view.View;

public abstract class BGAOnNoDoubleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 1000;
    private long lastClickTime = -MIN_CLICK_INTERVAL - 1;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime > MIN_CLICK_INTERVAL) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
