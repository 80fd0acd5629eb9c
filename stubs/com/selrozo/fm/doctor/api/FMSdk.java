/*
 * Stand-in for FMSdk of the FM doctor SDK (com.selrozo.fm.doctor.api): init records the context
 * and the environment chosen by the app; nothing else is set up.
 */
package com.selrozo.fm.doctor.api;

import android.content.Context;

public final class FMSdk {
    private static Context context;
    private static FMEnvironment environment;

    private FMSdk() {
    }

    public static void init(Context ctx, FMEnvironment env) {
        context = ctx.getApplicationContext();
        environment = env;
    }

    public static Context getContext() {
        return context;
    }

    public static FMEnvironment getEnvironment() {
        return environment;
    }
}
