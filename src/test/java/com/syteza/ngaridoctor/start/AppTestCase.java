package com.syteza.ngaridoctor.start;

import java.io.File;
import java.io.IOException;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.syteza.ngaridoctor.http.model.ActionItem;
import com.syteza.ngaridoctor.zlys.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;

import standin.ServerStandIn;

/**
 * Base of the job tests: the app runs under Robolectric against the server stand-in, which answers
 * from the tests' own data folder (src/test/server-data) and from the answers a test sets.
 */
@RunWith(FreshAppRunner.class)
public abstract class AppTestCase {

    protected static ServerStandIn server;

    protected final AppDriver driver = new AppDriver();

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = ServerStandIn.start(new File("src/test/server-data"));
            System.setProperty("ngr.host", server.baseUrl());
            System.setProperty("ngr.rtc", "ws://127.0.0.1:" + server.port() + "/rtc");
        }
    }

    @Before
    public void clearServerLog() {
        server.clearRequests();
    }

    /** Starts the app from the launcher and logs in on its login screen as the stand-in's doctor; returns the screen reached. */
    protected Activity logInAsDoctor() {
        driver.launch();
        Activity login = driver.settle(5000);
        ((EditText) login.findViewById(R.id.username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.pwd)).setText("test1234");
        login.findViewById(R.id.login).performClick();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && server.requests().stream()
                .noneMatch(r -> r.path.endsWith("logon/login") && r.response != null)) {
            driver.idle(100);
            pause(20);
        }
        return driver.settle(5000);
    }

    /** The home grid's entry (a view tagged with its ActionItem) for the given action code; null if none. */
    protected static View gridItem(View view, String boxLink) {
        if (view.getTag() instanceof ActionItem && boxLink.equals(((ActionItem) view.getTag()).boxLink)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = gridItem(group.getChildAt(i), boxLink);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Lets the app run until the stand-in has answered the given call (up to 10 s), then a little
     * longer in real time, so that the answer reaches the screen.
     */
    protected void awaitCall(String serviceId, String method) {
        awaitCalls(serviceId, method, 1);
    }

    /** As awaitCall, until the stand-in has answered the call the given number of times. */
    protected void awaitCalls(String serviceId, String method, int count) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && server.requests(serviceId, method).stream()
                .filter(r -> r.response != null).count() < count) {
            driver.idle(100);
            pause(20);
        }
        for (int i = 0; i < 10; i++) {
            driver.idle(100);
            pause(30);
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
