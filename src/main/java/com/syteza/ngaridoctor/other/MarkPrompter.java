/*
 * Decides whether to show the rating prompt, at most once thanks to a stored flag. Whenever it
 * does not launch MarkActivity it posts HomeActivity.CouldGetGift right away; when it does launch
 * it, the activity's onDestroy posts that event instead.
 */
package com.syteza.ngaridoctor.other;

import android.content.Context;

import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.home.HomeActivity;
import com.ypy.eventbus.EventBus;

/**
 * 评分提醒
 */
public class MarkPrompter {
    public static void check(Context context) {
        // With Config.logEnabled false the prompt is never considered.
        if (!Config.logEnabled) {
            EventBus.getDefault().post(new HomeActivity.CouldGetGift());
            return;
        }
        if (PreferenceHelper.getBooleanValue(AppConstants.PREFS_NAME, AppConstants.KEY_MARK_PROMPTED, false)) {//已提示过评分
            EventBus.getDefault().post(new HomeActivity.CouldGetGift());
            return;
        } else {
            int count = PreferenceHelper.getIntValue(AppConstants.PREFS_NAME, AppConstants.KEY_LAUNCH_COUNT, 0);
            String oldVersion = PreferenceHelper.getStringValue(AppConstants.PREFS_NAME, AppConstants.KEY_LAUNCH_VERSION, "");
            String newVersion = SystemUtils.getAppVersionName();
            // Shows only when the stored launch count is exactly 2 and the stored version name
            // matches the running one; count 3, or count 2 saved under another version, falls
            // through to posting the event.
            if (newVersion.equals(oldVersion) && count == 2) {
                MarkActivity.launch(context);
                // Set right after launching, before the user picks anything, so every later call
                // takes the early-return branch.
                PreferenceHelper.putValue(AppConstants.PREFS_NAME, AppConstants.KEY_MARK_PROMPTED, true);
            } else {
                EventBus.getDefault().post(new HomeActivity.CouldGetGift());
            }
        }
    }


}
