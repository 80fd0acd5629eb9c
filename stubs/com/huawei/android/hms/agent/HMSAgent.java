/*
 * Stand-in for Huawei's HMSAgent helper (com.huawei.android.hms.agent): no HMS service runs here.
 * init records the application; deleting a token answers success at once.
 */
package com.huawei.android.hms.agent;

import android.app.Application;

import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;

public final class HMSAgent {
    private static Application application;

    private HMSAgent() {
    }

    public static boolean init(Application app) {
        application = app;
        return true;
    }

    public static final class Push {
        private Push() {
        }

        public static void deleteToken(String token, DeleteTokenHandler handler) {
            if (handler != null) {
                handler.onResult(0);
            }
        }
    }
}
