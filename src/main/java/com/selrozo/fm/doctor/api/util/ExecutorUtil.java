/*
 * Runs tasks on one shared cached thread pool built when the class loads, reusing idle threads and
 * creating new ones without limit.
 */
package com.selrozo.fm.doctor.api.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorUtil {
    private static ExecutorService executor;
    static {
        if (executor == null)
            executor = Executors.newCachedThreadPool();
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
