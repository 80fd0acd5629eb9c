/*
 * Picks the build environment from the NGR_ENVIR config value, starting from Release, and
 * refreshes Config's host URL only when the environment actually changes.
 */
package com.syteza.ngaridoctor.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.sys.DevelopmentEnvironment;
import com.syteza.ngaridoctor.Config;

public class EnvironmentSwitcher {
    public static DevelopmentEnvironment environment = DevelopmentEnvironment.Release;

    public static void loadEnvironment(Context context) {
        String environmentString = AppUtils.readConfig(context, "NGR_ENVIR");
        if (TextUtils.isEmpty(environmentString)) {
            return;
        }

        // An unchanged name or DEFAULT keeps the current environment and skips the URL refresh.
        if (environmentString.equals(environment.name()) || environmentString.equals("DEFAULT")) {
            return;
        }

        if (environmentLocked) {
            return;
        }

        DevelopmentEnvironment dev = DevelopmentEnvironment.valueOf(environmentString);
        if (dev == null) {
            return;
        }
        environment = dev;
        Config.refreshHostUrl();
    }

    /**
     * While true, loadEnvironment leaves the environment as it is.
     */
    private static boolean environmentLocked = false;
}
