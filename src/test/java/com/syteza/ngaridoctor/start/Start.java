package com.syteza.ngaridoctor.start;

import java.io.File;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import standin.ServerStandIn;

/**
 * The program's start: starts the server stand-in with the given data folder (stubs' sample data
 * by default), points the app's host at it, runs {@link StartRun} (the app under Robolectric) and
 * exits with its outcome. `mvn -B test-compile exec:java` runs it.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        ServerStandIn server = ServerStandIn.start(new File(args.length > 0 ? args[0] : "stubs/server-data"));
        System.setProperty("ngr.host", server.baseUrl());
        System.setProperty("ngr.rtc", server.rtcUrl());
        System.setProperty("fm.host", "http://127.0.0.1:" + server.port());
        Result result = JUnitCore.runClasses(StartRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
